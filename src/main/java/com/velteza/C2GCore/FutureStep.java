/*
 * Wizard step that asks whether the user plans to buy, writing the answer into the processor's
 * shared CellListing. Yes sets sales and reveals a list of timing choices from a string array;
 * tapping one stores that string as the timing and moves on. No clears sales and moves on at once.
 * Both paths lead to the mode titled by contact_title. The listing is fetched in show, so the
 * click handlers set up in load rely on show having run before any tap.
 */
package com.velteza.C2GCore;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;

public class FutureStep extends Mode
{
	/**
	 * Fetched from the processor on each show; the click handlers write sales and timing into it.
	 */
	private CellURCar.CellListing mListing;
	private ListView mFuturePlans;
	
	public FutureStep( Host host, String modeName )
	{
		this(host, modeName, R.layout.future);
	}

	public FutureStep(Host host, String modeName, int layoutResId) 
	{
		super(host, modeName, layoutResId);		
	}

	
	@Override
	public void load() 
	{
		View v = getView();
		mFuturePlans = (ListView)v.findViewById(R.id.list);
		final String[] plans = getContext().getResources().getStringArray(R.array.future_plans);
		mFuturePlans.setAdapter(new BaseAdapter()
		{
			
			@Override
			public View getView( int pos, View convertView, ViewGroup parent )
			{
				// Rows are reused when the list passes back a convertView, so only new rows are
				// inflated. Inflation happens without a parent.
				if(convertView == null) convertView = getContext().getLayoutInflater().inflate(R.layout.cell_row, null, false);
				Button rowBtn = (Button)convertView.findViewById(R.id.row_btn);
				rowBtn.setText(plans[pos]);
				// The position is copied to a final local so the click handler keeps this row's
				// index.
				final int index = pos;
				rowBtn.setOnClickListener(new View.OnClickListener()
				{
					
					@Override
					public void onClick( View v )
					{
						// The stored timing is the displayed string itself, so tapping the second
						// row stores the second array entry.
						mListing.timing = plans[index];
						moveForward();
					}
				});
				return convertView;
			}
			
			@Override
			public long getItemId( int pos )
			{
				return pos;
			}
			
			@Override
			public Object getItem( int pos )
			{
				return plans[pos];
			}
			
			@Override
			public int getCount()
			{
				return plans.length;
			}
		});
		
		((Button)v.findViewById(R.id.yes)).setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick( View v )
			{
				// Yes only reveals the list and sets sales; moving on needs a tap on a row.
				mFuturePlans.setVisibility(View.VISIBLE);
				mListing.sales = true;
			}
		});
		
		((Button)v.findViewById(R.id.no)).setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick( View v )
			{
				// No clears sales, which an earlier yes may have set; timing is left unchanged.
				mListing.sales = false;
				moveForward();
			}
		});
	}
	
	@Override
	public void show( Bundle payload )
	{
		super.show(payload);
		mListing = getHost().getProcessor().getCellListing();
	}
	
	private void moveForward()
	{
		// The next mode is looked up by its title string, with no payload.
		getHost().setCurrentMode(getContext().getString(R.string.contact_title), null);
	}

}
