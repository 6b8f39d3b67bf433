/*
 * Feeds a list view from an appointment list, turning each appointment into a row. One text view
 * shows the service date, year, make and model, and a second shows the service type. The adapter
 * reads the list it was given on every call, so the list must not shrink between getCount and
 * getView.
 */
package com.velteza.C2GCore;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class AppointmentAdapter extends BaseAdapter {

    private Context mContext;

    private ArrayList<ScheduleAppt.Appointment> mAppointments;

    /**
     * Keeps the caller's list reference rather than a copy, so changes made to that list show up
     * once the list view is told the data changed.
     */
    public AppointmentAdapter(Context context, ArrayList<ScheduleAppt.Appointment> apts) {
        mContext = context;
        mAppointments = apts;
    }

    @Override
    public int getCount() {
        return mAppointments.size();
    }

    @Override
    public Object getItem(int position) {
        return mAppointments.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is simply the position, so ids do not stay with an appointment when the list is
        // reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;

        // Reuses a recycled row when the list view offers one and inflates a new row otherwise.
        // Passing false lets the list view attach the row itself, while parent still supplies its
        // layout params.
        if (row == null) {
            LayoutInflater inflator = LayoutInflater.from(mContext);
            row = inflator.inflate(R.layout.appt_row, parent, false);
        }

        // bind the on-screen list item to the appointment object in the arraylist
        ScheduleAppt.Appointment appt = mAppointments.get(position);
        TextView desc = (TextView) row.findViewById(R.id.appt_desc);
        desc.setText(appt.serviceDate + " " + appt.year + " " + appt.make + " " + appt.model);
        TextView service = (TextView) row.findViewById(R.id.appt_service);
        service.setText(appt.serviceType);

        row.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }

        });

        return row;
    }

}
