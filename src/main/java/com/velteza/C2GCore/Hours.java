/*
 * Screen showing a dealer's sales phone number, its sales hours per day, and a button that opens a
 * map search for the store address. load binds the phone view, the map button and eight
 * hours/label view pairs. show picks the dealer, either by dealer_id from the payload or the
 * processor's current dealer, and fills the views. Only hours entries of the SALES type are
 * displayed, each placed by its dayOfWeek.
 */
package com.velteza.C2GCore;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.text.SimpleDateFormat;

public class Hours extends Mode
{
	public static final String TIME_FORMAT = "h:mm a";
	private TextView mPhone;
	/**
	 * Slots 0 to 6 hold the views with ids sun_hours through sat_hours, and slot 7 holds
	 * mon_fri_hours; mLabels follows the same order.
	 */
	private TextView[] mHours = new TextView[8];
	private TextView[] mLabels = new TextView[8];
	private Button mMapBtn;
	private DealerInfo mDealer;
	
	public Hours( Host host, String modeName )
	{
		this(host, modeName, R.layout.hours);
	}

	public Hours(Host host, String modeName, int layoutResId )
	{
		super(host, modeName, layoutResId);
	}
	
	@Override
	public void load()
	{
		View v = getView();
		mPhone = (TextView)v.findViewById(R.id.sales_number);
		mMapBtn = (Button)v.findViewById(R.id.map_our_store);
		mHours[0] = (TextView)v.findViewById(R.id.sun_hours);
		mHours[1] = (TextView)v.findViewById(R.id.mon_hours);
		mHours[2] = (TextView)v.findViewById(R.id.tue_hours);
		mHours[3] = (TextView)v.findViewById(R.id.wed_hours);
		mHours[4] = (TextView)v.findViewById(R.id.thu_hours);
		mHours[5] = (TextView)v.findViewById(R.id.fri_hours);
		mHours[6] = (TextView)v.findViewById(R.id.sat_hours);
		mHours[7] = (TextView)v.findViewById(R.id.mon_fri_hours);
		mLabels[0] = (TextView)v.findViewById(R.id.sun_label);
		mLabels[1] = (TextView)v.findViewById(R.id.mon_label);
		mLabels[2] = (TextView)v.findViewById(R.id.tue_label);
		mLabels[3] = (TextView)v.findViewById(R.id.wed_label);
		mLabels[4] = (TextView)v.findViewById(R.id.thu_label);
		mLabels[5] = (TextView)v.findViewById(R.id.fri_label);
		mLabels[6] = (TextView)v.findViewById(R.id.sat_label);
		mLabels[7] = (TextView)v.findViewById(R.id.mon_fri_label);
	}
	
	private String getHourRange(DealerInfo.Hours hours)
	{
		// A closed day shows the closed string instead of times.
		if(hours.closed) return getContext().getString(R.string.closed);
		
		// With pattern h:mm a, opening at 09:00 and closing at 18:00 gives 9:00 AM - 6:00 PM.
		SimpleDateFormat formatter = new SimpleDateFormat(TIME_FORMAT);
		String out = formatter.format(hours.opensAt);
		out += " - ";
		out += formatter.format(hours.closesAt);
		return out;
	}
	
	@Override
	public void show( Bundle payload )
	{
		// Bundle.getInt returns 0 when dealer_id is absent, so a payload without that key looks up
		// dealer 0.
		if(payload != null)
			mDealer = getHost().getProcessor().getDealer(payload.getInt("dealer_id")).info;
		else mDealer = getHost().getProcessor().getDealerInfo();
		mPhone.setText(mDealer.phone);
		
		if(mDealer.hours.size() > 0) mDealer.addClosedDays(DealerInfo.Hours.SALES);
		for(DealerInfo.Hours h : mDealer.hours)
		{
			// Only sales entries are shown; all others are skipped.
			if(h.typeId == DealerInfo.Hours.SALES)
			{
				// dayOfWeek is 1-based: 1 fills slot 0 (sun), and 8 fills slot 7 (mon_fri). A
				// value outside 1 to 8 would index past the arrays.
				mLabels[h.dayOfWeek - 1].setVisibility(View.VISIBLE);
				mHours[h.dayOfWeek - 1].setVisibility(View.VISIBLE);
				mHours[h.dayOfWeek - 1].setText(getHourRange(h));
			}
		}
		
		mMapBtn.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick( View v )
			{
				// The 0,0 coordinates with a q query let a map app search by the address text.
				// Uri.encode escapes the spaces and other characters joined here.
				String geo = "geo:0,0?q=" + Uri.encode(mDealer.address + " " + mDealer.city + " " + mDealer.state + " " + mDealer.zip);
				getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(geo)));
			}
		});
		// The base show runs only after the views are filled.
		super.show(payload);
	}
	
	
}
