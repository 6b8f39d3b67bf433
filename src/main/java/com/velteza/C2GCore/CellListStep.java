/*
 * Shows one step that lists text choices under a headline, one button per row, and passes the
 * tapped choice's string to its OnChoiceListener. load must run before show, since show writes
 * into the views that load finds. Only a non-null args bundle replaces the headline, the choices
 * and the adapter.
 */
package com.velteza.C2GCore;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

public class CellListStep extends Mode {
	public interface OnChoiceListener {
		void onChoice(String selection);
	}
	
	public static final String KEY_HEADLINE = "headline";
	public static final String KEY_CHOICES = "choices";
	
	private TextView mHeadline;
	private ListView mList;
	private ArrayList<String> mChoices = new ArrayList<String>();
	private OnChoiceListener mOnChoiceListener;
	private Bundle mArgs;
	
	/**
	 * The listener is stored only after the chained constructor returns. Steps built with the
	 * other constructor keep it null, so their taps report nothing.
	 */
	public CellListStep(Host host, String label, OnChoiceListener listener) {
		this(host, label, R.layout.cell_list);
		mOnChoiceListener = listener;
	}
	
	public CellListStep(Host host, String label, int resId) {
		super(host, label, resId);
	}

	@Override
	public void load() {
		View v = getView();
		mHeadline = (TextView) v.findViewById(R.id.headline);
		mList = (ListView) v.findViewById(R.id.list);
	}

	/**
	 * The args of the list shown now, which CellURCar saves so a recreated step shows the same
	 * choices.
	 */
	public Bundle getArgs() {
		return mArgs;
	}

	@Override
	public void show(Bundle args) {
		super.show(args);
		
		// With null args, the previous headline, choices, adapter and saved args all stay, so a
		// step reached again with null shows its last list.
		if (args != null) {
			mArgs = args;
			mHeadline.setText(args.getString(KEY_HEADLINE));
			mChoices = args.getStringArrayList(KEY_CHOICES);
			mList.setAdapter(new BaseAdapter() {
				@Override
				public int getCount() {
					return mChoices.size();
				}

				@Override
				public Object getItem(int position) {
					return mChoices.get(position);
				}

				@Override
				public long getItemId(int position) {
					return position;
				}

				@Override
				public View getView(final int position, View convertView,
						ViewGroup parent) {
					// The ListView may hand back a recycled row. The text and click listener are
					// set on every call, so a reused button reports the choice at its new
					// position.
					if (convertView == null) {
						convertView = getContext().getLayoutInflater().inflate(R.layout.cell_row, null, false);
					}
					
					Button rowBtn = (Button) convertView.findViewById(R.id.row_btn);
					rowBtn.setText(mChoices.get(position));
					rowBtn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (mOnChoiceListener != null) {
								mOnChoiceListener.onChoice(mChoices.get(position));
							}
						}
					});
					
					return convertView;
				}
			});
		}
	}
}
