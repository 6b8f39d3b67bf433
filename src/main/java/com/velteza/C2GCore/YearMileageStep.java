/*
 * Collects a vehicle's year and mileage from a form, writes them into the listing held by the
 * host's processor, then switches the host to the insurance mode. load binds the fields and the
 * button handler, show fetches the listing, and the button's submitForm needs both to have run.
 */
package com.velteza.C2GCore;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

public class YearMileageStep extends Mode
{
    private CellURCar.CellListing mListing;
    private EditText mYearField, mMileageField;
    private Button mContinue;

    public YearMileageStep(Host host, String name)
    {
        // Uses the year and mileage layout by default.
        this(host, name, R.layout.year_mileage);
    }

    public YearMileageStep(Host host, String name, int layoutId)
    {
        super(host, name, layoutId);
    }

    public void load()
    {
        View v = getView();
        mYearField = (EditText) v.findViewById(R.id.year);
        mMileageField = (EditText) v.findViewById(R.id.mileage);
        mContinue = (Button) v.findViewById(R.id.continue_btn);

        mContinue.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                // Hides the soft keyboard before the input is checked.
                imm.hideSoftInputFromWindow(mMileageField.getWindowToken(), 0);
                submitForm();
            }
        });
    }

    public void show(Bundle extras)
    {
        super.show(extras);
        // Fetched again on every show, so input goes into whatever listing the processor holds at
        // that moment.
        mListing = getHost().getProcessor().getCellListing();
    }

    private void submitForm()
    {
        // gather year and mileage data from the form into mListing
        try {
            // Input such as "abc" or an empty field throws, so the field is cleared and refocused,
            // and the return keeps the current mode.
            mListing.year = Integer.parseInt(mYearField.getText().toString());
        } catch (NumberFormatException e) {
            Context c = getContext();
            Toast.makeText(c, c.getString(R.string.bad_year), Toast.LENGTH_SHORT).show();
            mYearField.setText("");
            mYearField.requestFocus();
            return;
        }
        try {
            // The year is already stored by this point, so a bad mileage leaves the new year in
            // the listing.
            mListing.mileage = Long.parseLong(mMileageField.getText().toString());
        } catch (NumberFormatException e) {
            Context c = getContext();
            Toast.makeText(c, c.getString(R.string.bad_mileage), Toast.LENGTH_SHORT).show();
            mMileageField.setText("");
            mMileageField.requestFocus();
            return;
        }
        // advance to mode where they declare insurance
        getHost().setCurrentMode(getContext().getString(R.string.insurance_title), null);
    }
}
