/*
 * Opens the loan calculator from the tools tab and checks the monthly payment text for several
 * inputs, the toast shown for an empty or unparseable field, and how the rate is read. Every pay
 * call fills all four fields of the same view and presses calculate, so a refused calculation
 * leaves the previous result on screen.
 */
package com.velteza.C2GCore;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The loan calculator, opened from the tools page. */
public class LoanCalcTest extends AppTest {

    /**
     * Returns the result text after the click. When the calculation is refused, this is the old
     * text.
     */
    private static String pay(View v, String price, String down, String months, String rate) {
        ((EditText) v.findViewById(R.id.calc_price)).setText(price);
        ((EditText) v.findViewById(R.id.calc_down)).setText(down);
        ((EditText) v.findViewById(R.id.calc_months)).setText(months);
        ((EditText) v.findViewById(R.id.calc_interest)).setText(rate);
        click(v, R.id.btn_calc);
        return ((TextView) v.findViewById(R.id.calc_result)).getText().toString();
    }

    private View openCalculator() {
        MainActivity main = startMain();
        click(main.findViewById(R.id.btn_tools));
        tap(main, "file:///data/data/com.velteza.c2g929/app_html_929/c2gMR/c2gloancalculator.html");
        assertEquals("loan_calc", currentMode(main).getLabel());
        return currentMode(main).getView();
    }

    @Test
    public void calculatorShowsTheMonthlyPaymentAndKeepsItOnABadField() {
        View v = openCalculator();
        // 12000 minus 2000 down finances 10000, the same amount as the no-down cases in the next
        // test, hence the same 860.66.
        assertEquals("Monthly payment: $860.66", pay(v, "12000", "2000", "12", "6"));
        // An empty down payment is refused with a toast rather than read as zero, so the previous
        // result remains.
        assertEquals("Monthly payment: $860.66", pay(v, "12000", "", "12", "6"));
        assertEquals("Please enter a number in every field.", ShadowToast.getTextOfLatestToast());
        // Clears the earlier toast so that the next toast check can only pass on a new one.
        ShadowToast.reset();
        assertEquals("Monthly payment: $860.66", pay(v, "12000", "2000", "twelve", "6"));
        assertEquals("Please enter a number in every field.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void paymentFormulaReadsARateAbove1AsPercent() {
        View v = openCalculator();
        // 0.06 and 6 give the same 860.66: a rate above 1 is read as a percent, and a rate of 1 or
        // less is read as a fraction already.
        assertEquals("Monthly payment: $860.66", pay(v, "10000", "0", "12", "0.06"));
        assertEquals("Monthly payment: $193.33", pay(v, "10000", "0", "60", "6"));
        assertEquals("Monthly payment: $1,330.60", pay(v, "250000", "50000", "360", "7"));
        assertEquals("just above 1 is percent", "Monthly payment: $840.12", pay(v, "10000", "0", "12", "1.5"));
        assertEquals("exactly 1 is 100% a year", "Monthly payment: $1,349.96", pay(v, "10000", "0", "12", "1"));
        // With no interest the payment is plain division: 10000 over 12 months is 833.33.
        assertEquals("no interest", "Monthly payment: $833.33", pay(v, "10000", "0", "12", "0"));
    }
}
