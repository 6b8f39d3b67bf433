/*
 * Shows a dealer's saved cars as a tappable list, adds a car by VIN through the Processor's fetch,
 * and shows one car's service entries in a second layout. Both layouts live in one view:
 * displayCarList and displayCar swap their visibility and set mIsDisplayingCar, which onKeyDown
 * reads to decide where Back goes. load must run before show, because show sets an adapter on the
 * list view that load looked up. deleteCurrentCar needs displayCar to have run first, since only
 * displayCar sets mCurrentVin and mCarServiceAdapter. Both adapters reread their rows from the
 * Processor singleton each time refreshData is called.
 */
package com.velteza.C2GCore;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

public class ServiceHistory extends Mode
{
    public static final String DATE_FORMAT = "MM/dd/yyyy";
    private ViewGroup mCarListLayout;
    private ViewGroup mCarHistoryLayout;
    private ListView mCarList;
    private EditText mVinField;
    private Button mAddBtn;
    private Button mHelpBtn;
    private TextView mVin;
    private TextView mCar;
    private Button mDeleteBtn;
    /**
     * VIN of the car in the detail layout, set by displayCar and read by deleteCurrentCar.
     */
    private String mCurrentVin;
    private CarListAdapter mCarListAdapter;
    private CarServiceAdapter mCarServiceAdapter;
    private ListView mServiceHistory;
    /**
     * Dealer whose cars are listed. It is set only when show receives a dealer_id, so it carries
     * over to later shows that have none, and it starts at 0.
     */
    private int mDealerId;
    /**
     * Taken from that dealer's info in show and passed, along with mDealerId, to every
     * fetchCarServiceList call.
     */
    private String mDealerServiceId;
    /**
     * True while the car history layout is showing; onKeyDown uses it to send Back to the list
     * instead of leaving the mode.
     */
    private boolean mIsDisplayingCar;
    
    public ServiceHistory(Host host, String label, Drawable background)
    {
        super(host, label, R.layout.service_history);
        getView().setBackgroundDrawable(background);
    }
    
    @Override
    public void load()
    {
        // Looks up every control once and wires the clicks. The list adapter is attached later, in
        // show, because it depends on the dealer.
        View v = getView();
        mCarListLayout = (ViewGroup) v.findViewById(R.id.car_list_layout);
        mCarList = (ListView) mCarListLayout.findViewById(R.id.service_history_list);
        mAddBtn = (Button) mCarListLayout.findViewById(R.id.btn_add_car);
        mHelpBtn = (Button) mCarListLayout.findViewById(R.id.btn_help);
        mVinField = (EditText) mCarListLayout.findViewById(R.id.vin_field);        
        mAddBtn.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                addCar(mVinField.getText().toString());
            }
        });
        mHelpBtn.setOnClickListener(new OnClickListener()
        {
            public void onClick(View v)
            {
            	Bundle args = new Bundle();
                // Names this mode under KEY_HISTORY, so a mode that reads that key, as WebContent
                // does, can return here with Back once its own page history is used up.
                args.putString(WebContent.KEY_HISTORY, "service_history");
            	getHost().setCurrentMode("service_help", args);
            }
        });

        mCarHistoryLayout = (ViewGroup) v.findViewById(R.id.car_history_layout);
        mServiceHistory = (ListView) mCarHistoryLayout.findViewById(R.id.car_history_list);
        mDeleteBtn = (Button) mCarHistoryLayout.findViewById(R.id.btn_delete_car);

        mCar = (TextView) mCarHistoryLayout.findViewById(R.id.car);
        mVin = (TextView) mCarHistoryLayout.findViewById(R.id.vin);
        
        mDeleteBtn.setOnClickListener(new OnClickListener()
        {
            public void onClick(View v)
            {
                // ask for confirmation before deleting the car
                showDialog(MainActivity.DELETE_CAR_DIALOG_ID);
            }
        });
        
        // Tapping the header opens the contact mode, as WebContent's header does.
        v.findViewById(R.id.header).setOnClickListener(new OnClickListener()
        {					
			public void onClick(View v) {
				getHost().setCurrentMode("contact", null);
			}
		});

        // Starts on the car list without reporting a page view; later returns to the list through
        // displayCarList() do report one.
        displayCarList(false);
    }
    
    @Override
    public void show(Bundle args)
    {
        // With null args, or args without dealer_id (Back from the help or contact page), the
        // dealer ID and service ID from the previous show are kept.
        super.show(args);
        if (args != null && args.containsKey("dealer_id"))
        {
            mDealerId = args.getInt("dealer_id", 0);
            mDealerServiceId = getHost().getProcessor().getDealer(mDealerId).info.serviceHistoryId;
        }
        // Building a new adapter on every show picks up a changed mDealerId and reloads the saved
        // cars for that dealer.
        mCarListAdapter = new CarListAdapter(getContext(), mDealerId);
        mCarList.setAdapter(mCarListAdapter);
        mCarList.setOnItemClickListener(new OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Rows are ServiceHistoryCar objects, so the tapped row's VIN opens that car's
                // history.
                displayCar(((ServiceHistoryCar) parent.getItemAtPosition(position)).vin);
            }
        });
    }

    private void addCar(String vin)
    {
        // An empty VIN does nothing: there is no fetch and no dialog.
        if (!TextUtils.isEmpty(vin))
        {
            final Processor data = getHost().getProcessor();
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            // Closes the soft keyboard opened by the VIN field before the wait starts.
            imm.hideSoftInputFromWindow(mVinField.getWindowToken(), 0);
            
            // Indeterminate and not cancelable, so the dialog stays up until the handler below
            // dismisses it.
            final ProgressDialog pd = ProgressDialog.show(getContext(),
                    null,
                    getContext().getString(R.string.service_history_loading),
                    true,
                    false);
            // Disabling both controls keeps a second add from starting while this fetch is
            // pending; the handler turns them back on.
            mAddBtn.setEnabled(false);
            mVinField.setEnabled(false);
            data.fetchCarServiceList(mDealerServiceId, mDealerId, vin, true, new Handler()
            {
                @Override
                public void handleMessage(Message msg)
                {
                    // Controls come back whatever the result. Any result but success
                    // is shown as vehicle not found.
                    pd.dismiss();
                    mAddBtn.setEnabled(true);
                    mVinField.setEnabled(true);
                    if (msg.what == DataQueue.RESULT_SUCCESS)
                    {
                        // On success the field is cleared and the list is reloaded from the
                        // Processor's saved cars for this dealer.
                        mVinField.setText("");
                        mCarListAdapter.refreshData();
                    } else {
                        Toast.makeText(getContext(), R.string.service_history_vehicle_not_found, Toast.LENGTH_LONG).show();
                    }
                }
            });
        }
    }
    
    /**
     * Valid only after displayCar, because it uses mCurrentVin and mCarServiceAdapter. It removes
     * the car, reloads both adapters and ends back on the list with a page view reported.
     */
    public void deleteCurrentCar()
    {
        getHost().getProcessor().removeServiceHistoryCar(mCurrentVin, mDealerId);
        mCarListAdapter.refreshData();
        mCarServiceAdapter.refreshData();
        displayCarList();
    }
    
    private void displayCarList()
    {
        displayCarList(true);
    }

    private void displayCarList(boolean report)
    {
        mIsDisplayingCar = false;
        mCarHistoryLayout.setVisibility(View.GONE);
        mCarListLayout.setVisibility(View.VISIBLE);
        // report is false only for the call from load, so opening the screen is not counted here
        // as a list page view.
        if (report) {
            Processor data = getHost().getProcessor();
            // page view of the car list
            data.reportActivity(MainActivity.REPORT_PAGE_CHANGE, "page=" + Integer.toString(MainActivity.MODE_SERVICE_HISTORY));
        }
    }

    /**
     * Switches to the detail layout and fills the header from the saved car. It lists whatever
     * entries are already stored for the VIN at once, then fetches fresh ones and refreshes the
     * list when the fetch succeeds.
     */
    private void displayCar(String vin)
    {
        mIsDisplayingCar = true;
        mCurrentVin = vin;
        mCarListLayout.setVisibility(View.GONE);
        mCarHistoryLayout.setVisibility(View.VISIBLE);
        Processor data = getHost().getProcessor();
        // page view of a single car's history
        data.reportActivity(MainActivity.REPORT_PAGE_CHANGE, "page=" + Integer.toString(MainActivity.MODE_SERVICE_CAR));
        // The vin_label string is prefixed as it is, so any space before the VIN must be part of
        // that string.
        mVin.setText(getContext().getString(R.string.vin_label) + vin);
        ServiceHistoryCar car = data.getSavedServiceHistoryCar(vin, mDealerId);
        mCar.setText(car.year + " " + car.make + " " + car.model);
        // A new adapter is made for each car and reads entries by VIN alone; deleteCurrentCar
        // refreshes this same instance.
        mCarServiceAdapter = new CarServiceAdapter(getContext(), vin);
        mServiceHistory.setAdapter(mCarServiceAdapter);
        
        final ProgressDialog pd = ProgressDialog.show(getContext(), null,
            getContext().getString(R.string.service_history_loading), true, false);
        getHost().getProcessor().fetchCarServiceList(mDealerServiceId,
            mDealerId, vin, false, new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
                pd.dismiss();
                // On failure the stored entries stay listed and only a short toast appears; the
                // dialog is dismissed either way.
                if (msg.what == DataQueue.RESULT_SUCCESS)
                    mCarServiceAdapter.refreshData();
                else
                    Toast.makeText(getContext(),
                        "Service history not found",
                        Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean consumed = false;
        // Back is always consumed: the detail view goes to the list, and the list goes to the
        // service mode. Other keys return false so the host can handle them.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            if (mIsDisplayingCar)
                displayCarList();
            else
                getHost().setCurrentMode("service", null);
            consumed = true;
        }
        return consumed;
    }

    /**
     * Lists the saved cars for one dealer. The dealer is fixed at construction, which is why show
     * builds a new adapter each time.
     */
    public static class CarListAdapter extends BaseAdapter
    {
        private Activity mActivity;
        private List<ServiceHistoryCar> mCars;
        private int mDealerId;
        
        public CarListAdapter(Activity context, int dealerId)
        {
            mActivity = context;
            mDealerId = dealerId;
            refreshData();
        }
        
        public void refreshData()
        {
            // Reads through the Processor singleton for the application rather than the host, so
            // the adapter needs only the Activity.
            Processor data = Processor.getInstance(mActivity.getApplication());
            mCars = data.getSavedServiceHistoryCars(mDealerId);
            // Tells the attached list that the old rows are gone, so it redraws from the new
            // mCars.
            notifyDataSetInvalidated();
        }

        @Override
        public int getCount()
        {
            return mCars.size();
        }

        @Override
        public Object getItem(int position)
        {
            return mCars.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            // Ids are positions, so they change when the list is reloaded.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // Builds a fresh TextView for each row, labeled with year, make and model joined by
            // spaces; for example, year 2010, make A and model B give 2010 A B. Padding is 5
            // pixels on each side.
            TextView view = new TextView(mActivity);
            ServiceHistoryCar car = mCars.get(position);
            view.setText(car.year + " " + car.make + " " + car.model);
            view.setTextAppearance(mActivity, R.style.headline);
            view.setBackgroundResource(R.drawable.round_menu_btn);
            view.setPadding(5, 5, 5, 5);
            return view;
        }
    }
    
    /**
     * Lists the stored service entries for one VIN, which is fixed for the adapter's life.
     */
    public static class CarServiceAdapter extends BaseAdapter
    {
        private Activity mActivity;
        private LayoutInflater mInflater;
        private List<CarServiceEntry> mEntries;
        private String mVin;
        
        public CarServiceAdapter(Activity context, String vin)
        {
            mActivity = context;
            mVin = vin;
            mInflater = LayoutInflater.from(context);
            refreshData();
        }
        
        public String getVin()
        {
            return mVin;
        }
        
        public void refreshData()
        {
            Processor data = Processor.getInstance(mActivity.getApplication());
            mEntries = data.getServiceHistoryEntries(mVin);
            notifyDataSetInvalidated();
        }

        @Override
        public int getCount()
        {
            return mEntries.size();
        }

        @Override
        public Object getItem(int position)
        {
            return mEntries.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // Reuses a recycled row when the list offers one; otherwise it inflates
            // service_history_row without attaching it to a parent.
            ViewGroup row = convertView == null ?
                (ViewGroup) mInflater.inflate(R.layout.service_history_row, null, false) :
                (ViewGroup) convertView;
            // Four of the entry's strings fill the row as stored, with no formatting.
            CarServiceEntry entry = mEntries.get(position);
            
            ((TextView) row.findViewById(R.id.service_desc)).setText(entry.operationDesc);
            ((TextView) row.findViewById(R.id.date)).setText(entry.openDate);
            ((TextView) row.findViewById(R.id.mileage)).setText(entry.mileage);
            ((TextView) row.findViewById(R.id.customer)).setText(entry.customerPayTotal);
            return row;
        }
        
    }
    
    /**
     * Plain holder read by both adapters and by displayCar; its fields are package-private.
     */
    public static class ServiceHistoryCar
    {
        String vin;
        String year;
        String make;
        String model;
    }
    
    public static class CarServiceEntry
    {
        /**
         * Created up front, so car is never null on a new entry.
         */
        ServiceHistoryCar car = new ServiceHistoryCar();
        String mileage;
        String openDate;
        String operationDesc;
        String customerPayTotal;
        String warrantyRepairTotal;
    }
}
