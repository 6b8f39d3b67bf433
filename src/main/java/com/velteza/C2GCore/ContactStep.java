/*
 * show() fetches the processor's cell listing, and the continue button writes into that same
 * object, so show() must run before the button is tapped. load() links the three phone boxes.
 * Focus moves forward from the first two boxes once one holds three characters, and moves back
 * from the last two when one is emptied.
 */
package com.velteza.C2GCore;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

/**
 * Collects contact details into the processor's cell listing, then moves to CUCFinished and
 * finishes this screen once the phone number reads as a number.
 */
public class ContactStep extends Mode {
    
    private EditText mEmail;
    private EditText mName;
    private EditText mPhone1, mPhone2, mPhone3;
    
    private CellURCar.CellListing mListing;
    
    public ContactStep(Host host, String tag) {
        this(host, tag, R.layout.contact_step);
    }
    
    public ContactStep(Host host, String tag, int contentView) {
        super(host, tag, contentView);
    }

    @Override
    public void load() {
        View v = getView();
        
        mEmail = (EditText) v.findViewById(R.id.email);
        mEmail.setNextFocusDownId(R.id.phone1);
        mPhone1 = (EditText) v.findViewById(R.id.phone1);
        mPhone1.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    if (mPhone1.getText().toString().length() == 3) {
                        mPhone2.requestFocus();
                    }
                }
                // Returning false leaves the key to the field's own handling, so typing and
                // deleting work as usual.
                return false;
            }
        });
        mPhone2 = (EditText) v.findViewById(R.id.phone2);
        mPhone2.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    if (mPhone2.getText().toString().length() == 3) {
                        mPhone3.requestFocus();
                    } else if (mPhone2.getText().toString().length() == 0) {
                        mPhone1.requestFocus();
                    }
                }
                return false;
            }
        });
        mPhone3 = (EditText) v.findViewById(R.id.phone3);
        mPhone3.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    if (mPhone3.getText().toString().length() == 0) {
                        mPhone2.requestFocus();
                    }
                }
                return false;
            }
        });
        mName = (EditText) v.findViewById(R.id.name);
        
        ((Button) v.findViewById(R.id.continue_btn)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                try {
                    // Email and name are stored before the phone is parsed, so they stay in the
                    // listing even when parsing fails.
                    mListing.email = mEmail.getText().toString();
                    mListing.name = mName.getText().toString();
                    // The three boxes are joined with nothing between them: 555, 123 and 4567 give
                    // 5551234567, which is stored as a long.
                    String sPhone = mPhone1.getText().toString() + mPhone2.getText().toString() + mPhone3.getText().toString();
                    mListing.phone = Long.parseLong(sPhone);
                    
                    Intent intent = new Intent(getContext(), CUCFinished.class);
                    // The host must be a CellURCar; its dealer id is passed to CUCFinished as
                    // "dealer_id".
                    intent.putExtra("dealer_id", ((CellURCar) getHost()).getDealerId());
                    getContext().startActivity(intent);
                    
                    // Finishing takes this screen off the back stack, so Back from CUCFinished
                    // does not return here.
                    getContext().finish();
                } catch (NumberFormatException e) {
                    // An empty or non-numeric phone box keeps the user on this step.
                    Toast.makeText(getContext(), R.string.phone_hint, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
    
    @Override
    public void show(Bundle args) {
        super.show(args);
        
        // Fetched again on each show(), so the button writes to whatever listing the processor
        // holds at that time.
        mListing = getHost().getProcessor().getCellListing();
    }
}
