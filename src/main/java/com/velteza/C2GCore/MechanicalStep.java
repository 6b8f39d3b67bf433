/*
 * Asks whether the car in the processor's shared cell listing has a mechanical problem and records
 * the answer on that listing. show fetches the listing each time, and the button handlers write to
 * the one fetched last. Yes sets the flag and reveals a description box. Continue stores the typed
 * text. No, and continue, move on to the mode labelled by the exterior-damage title string.
 */
package com.velteza.C2GCore;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

public class MechanicalStep extends Mode
{

    private CellURCar.CellListing mListing;
    private ViewGroup mDescLayout;
    private EditText mDescField;

    public MechanicalStep(Host host, String label)
    {
        this(host, label, R.layout.mechanical);
    }

    public MechanicalStep(Host host, String label, int resourceId)
    {
        super(host, label, resourceId);
    }

    @Override
    public void load()
    {
        View v = getView();

        mDescLayout = (ViewGroup) v.findViewById(R.id.desc_layout);
        mDescField = (EditText) mDescLayout.findViewById(R.id.desc);

        Button yes = (Button) v.findViewById(R.id.yes);
        yes.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Show desc text box
                mListing.mechanical = true;
                // Yes only sets the flag; the description text is saved only when continue is
                // pressed.
                mDescLayout.setVisibility(View.VISIBLE);
                mDescField.requestFocus();
            }
        });

        Button no = (Button) v.findViewById(R.id.no);
        no.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // "No" clears a flag set by an earlier "yes", then moves on.
                mListing.mechanical = false;
                moveForward();
            }
        });

        Button continueBtn = (Button) v.findViewById(R.id.continue_btn);

        continueBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The text is stored as typed, even when empty, and the mechanical flag is left as
                // yes set it.
                mListing.mechanicalProblem = mDescField.getText().toString();
                moveForward();
            }
        });
    }

    @Override
    public void show(Bundle args)
    {
        super.show(args);
        mListing = getHost().getProcessor().getCellListing();
    }

    /**
     * The next mode is looked up by a string resource, so that text must match the label the host
     * gave the exterior-damage mode.
     */
    private void moveForward()
    {
        getHost().setCurrentMode(
                getContext().getString(R.string.ext_damage_title), null);
    }
}
