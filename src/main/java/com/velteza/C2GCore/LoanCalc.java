/*
 * Computes a monthly loan payment from four typed fields (price, down payment, months and annual
 * rate) and shows it under the monthly-payment label. load binds the fields and wires the
 * calculate button, and a header click switches the host to the contact mode. The back key
 * switches to the tools mode.
 */
package com.velteza.C2GCore;

import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DecimalFormat;

public class LoanCalc extends Mode
{

    /**
     * DecimalFormat pattern with grouping and two decimals, so 860.664 shows as "$860.66".
     */
    public static final String PAYMENT_FORMAT = "$##,##0.00";
    private EditText mPrice;
    private EditText mDown;
    private EditText mMonths;
    private EditText mInterest;
    private TextView mResult;
    private Button mCalculateBtn;

    public LoanCalc(Host host, String label)
    {
        super(host, label, R.layout.loan_calc);
    }

    public LoanCalc(Host host, String label, int resourceId)
    {
        super(host, label, resourceId);
    }

    @Override
    public void load()
    {
        View v = getView();

        mPrice = (EditText) v.findViewById(R.id.calc_price);
        mDown = (EditText) v.findViewById(R.id.calc_down);
        mMonths = (EditText) v.findViewById(R.id.calc_months);
        mInterest = (EditText) v.findViewById(R.id.calc_interest);
        mResult = (TextView) v.findViewById(R.id.calc_result);

        mCalculateBtn = (Button) v.findViewById(R.id.btn_calc);
        mCalculateBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                calculate();
            }
        });

        v.findViewById(R.id.header).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                getHost().setCurrentMode("contact", null);
            }
        });
    }

    public void calculate()
    {
        try
        {
            // An empty or non-numeric field throws NumberFormatException here, which the catch
            // below turns into a short error toast.
            float price = Float.parseFloat(mPrice.getText().toString()),
                  down = Float.parseFloat(mDown.getText().toString());
            int months = Integer.parseInt(mMonths.getText().toString());
            float interest = Float.parseFloat(mInterest.getText().toString());

            // A rate above 1 is read as a percentage, so 6 becomes 0.06; a rate of 1 or less is
            // used as a fraction.
            if (interest > 1)
            {
                interest /= 100.0;
            }

            // Amortized payment P*r*(1+r)^n/((1+r)^n-1) with r = rate/12; 10000 financed at 0.06
            // for 12 months gives about 860.66. A zero rate, where that is 0/0, pays P/n.
            double payment = (interest == 0) ? (price - down) / (double) months
                    : ((price - down) * Math.pow((1 + (interest/12.0)),
                    months) * interest / 12.0) / (Math.pow((1 + (interest/12.0)), months) - 1);

            // The result text is the localized label, a space, then the formatted payment.
            mResult.setText(getContext().getString(R.string.monthly_payment) +
                " " + new DecimalFormat(PAYMENT_FORMAT).format(payment));
        }
        catch (NumberFormatException e)
        {
            Toast.makeText(getContext(), getContext().getString(R.string.calc_error),
                    Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean handled = false;

        // Back returns to the tools mode and reports the key handled; other keys fall through
        // unhandled.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            getHost().setCurrentMode("tools", null);
            handled = true;
        }

        return handled;
    }
}
