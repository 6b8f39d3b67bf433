/*
 * Wizard step asking whether an insurance claim applies, writing the answers into the processor's
 * shared CellListing. Yes sets insurance and reveals a claim field; continue parses the field as a
 * float and moves on. An unparsable claim shows a message and clears the field. No clears
 * insurance and moves on, and the dunno button moves on without changing anything. Every exit goes
 * to the mode titled by mechanical_title, and the listing comes from show, which must run before
 * any tap.
 */
package com.velteza.C2GCore;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

public class InsuranceStep extends Mode
{
	private CellURCar.CellListing mListing;
	private ViewGroup mClaimLayout;
	private EditText mClaimField;
	
	public InsuranceStep( Host host, String modeName )
	{
		this(host, modeName, R.layout.insurance);
	}

	public InsuranceStep( Host host, String modeName, int layoutResId )
	{
		super(host, modeName, layoutResId);		
	}
	
	@Override
	public void load() 
	{
		View v = getView();
		mClaimLayout = (ViewGroup)v.findViewById(R.id.claim_layout);
		mClaimField = (EditText)mClaimLayout.findViewById(R.id.claim);
		((Button)v.findViewById(R.id.yes)).setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick( View v )
			{
				// insurance stays true unless the user then answers no, even if no valid claim
				// follows.
				mListing.insurance = true;
				mClaimLayout.setVisibility(View.VISIBLE);
				mClaimField.requestFocus();
			}
		});
		
		((Button)v.findViewById(R.id.no)).setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick( View v )
			{
				// No clears only insurance. A claim stored by an earlier continue stays in the
				// listing.
				mListing.insurance = false;
				moveForward();
			}
		});
		
		((Button)v.findViewById(R.id.dunno)).setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick( View v )
			{
				// Moves on leaving insurance and claim exactly as earlier taps left them.
				moveForward();
			}
		});
		
		((Button)v.findViewById(R.id.continue_btn)).setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick( View v )
			{
				try
				{
					// parseFloat accepts values such as 1200.50 or 1e3 and ignores surrounding
					// spaces. An empty field throws NumberFormatException and takes the catch
					// path.
					mListing.claim = Float.parseFloat(mClaimField.getText().toString());
					moveForward();
				}
				catch( NumberFormatException nfe )
				{
					Context c = getContext();
					Toast.makeText(c, c.getString(R.string.bad_claim), Toast.LENGTH_SHORT).show();
					// The bad text is cleared and focus returned, so the user can retype without
					// moving on.
					mClaimField.setText("");
					mClaimField.requestFocus();
				}
			}
		});
	}
	
	@Override
	public void show( Bundle payload )
	{
		super.show(payload);
		// The listing is fetched after the base show, on every show, so handlers always write to
		// the processor's current listing.
		mListing = getHost().getProcessor().getCellListing();
	}
	
	private void moveForward()
	{
		getHost().setCurrentMode(getContext().getString(R.string.mechanical_title), null);
	}

}
