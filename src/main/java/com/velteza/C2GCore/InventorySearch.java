/*
 * Builds a vehicle-inventory filter screen whose status, make, model, price and year spinners
 * narrow a query, show how many listings match, and open the matching models or listings. load
 * binds the views and reads the value arrays, so it must run before show, which takes the dealer
 * id from its bundle and runs the first filter pass. Each selection change rebuilds the query from
 * the spinner positions and fetches the matching listings and the make, model and year choices
 * from the host's processor. It then refills those three spinners and reselects the earlier choice
 * if it is still offered. Position 0 of each spinner is a default label that leaves its filter
 * unset, so position p maps to data index p - 1.
 */
package com.velteza.C2GCore;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Inventory Search Mode.
 */
public class InventorySearch extends Mode {
    
    
    private Button mHoursBtn;
    private ViewGroup mResultBtn;
    private TextView mResultCount;

    private int mDealerId;
    private ArrayList<AutoListing> mAutoListings;
    /**
     * Refilled on every filter pass; these lists hold only real values, without the default label
     * that the adapters put at position 0.
     */
    private ArrayList<String> mMake;
    private ArrayList<String> mModel;
    /**
     * Read so that a spinner position p above 0 selects entry p - 1; the value arrays therefore
     * line up with the label arrays from their second entry.
     */
    private int[] mPrice;
    private String[] mStatus;
    private ArrayList<String> mType;
    private ArrayList<String> mYear;
    
    private ArrayAdapter<CharSequence> mMakeAdapter;
    private Spinner mMakeSpinner;
    private ArrayAdapter<CharSequence> mModelAdapter;
    private Spinner mModelSpinner;
    private ArrayAdapter<CharSequence> mPriceAdapter;
    private Spinner mPriceSpinner;
    private ArrayAdapter<CharSequence> mStatusAdapter;
    private Spinner mStatusSpinner;
    private ArrayAdapter<CharSequence> mYearAdapter;
    private Spinner mYearSpinner;
    
    /**
     * Last query built by onFilterChange; it is handed to the next mode and returned by getQuery,
     * and stays null until the first show.
     */
    private AutoListing.Query mQuery;
    
    public InventorySearch(Host host, String label) {
        this(host, label, R.layout.inventory_search);
    }
    
    public InventorySearch(Host host, String label, int viewId) {
        super(host, label, viewId);
    }

    @Override
    public void load() {
        Resources r = getContext().getResources();
        mPrice = r.getIntArray(R.array.price_value);
        mStatus = r.getStringArray(R.array.status_value);
        
        View v = getView();
        mHoursBtn = (Button)v.findViewById(R.id.btn_hours);
        // Opens the hours mode for the dealer set by the latest show.
        mHoursBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle args = new Bundle();
                args.putInt("dealer_id", mDealerId);
                getHost().setCurrentMode("hours", args);
            }
        });
        
        mResultBtn = (ViewGroup)v.findViewById(R.id.btn_result);
        mResultBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing when no listing matches; otherwise a chosen model goes straight to
                // the listing list, and "any model" goes to the model list, both carrying the
                // current query.
                if (mAutoListings.size() > 0) {
                    Bundle args = new Bundle();
                    args.putParcelable("query", mQuery);
                    if (mModelSpinner.getSelectedItemPosition() > 0)
                        getHost().setCurrentMode("listing_list", args);
                    else
                        getHost().setCurrentMode("model_list", args);
                }
            }
        });
        mResultCount = (TextView)mResultBtn.findViewById(R.id.result_count);
        
        mStatusSpinner = (Spinner)v.findViewById(R.id.status_spinner);
        // Status and price labels come from fixed resources, while the make, model and year
        // adapters start empty and are filled in onFilterChange.
        mStatusAdapter = ArrayAdapter.createFromResource(getContext(), R.array.status_label, R.layout.blue_spinner);
        mStatusAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mStatusSpinner.setAdapter(mStatusAdapter);
        // All five spinners share this listener type, so any change reruns the whole filter pass.
        mStatusSpinner.setOnItemSelectedListener(new OnSpinnerChange());
        
        mMakeSpinner = (Spinner)v.findViewById(R.id.make_spinner);
        mMakeAdapter = new ArrayAdapter<CharSequence>(getContext(), R.layout.blue_spinner);
        mMakeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mMakeSpinner.setAdapter(mMakeAdapter);
        mMakeSpinner.setOnItemSelectedListener(new OnSpinnerChange());
        
        mModelSpinner = (Spinner)v.findViewById(R.id.model_spinner);
        mModelAdapter = new ArrayAdapter<CharSequence>(getContext(), R.layout.blue_spinner);
        mModelAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mModelSpinner.setAdapter(mModelAdapter);
        mModelSpinner.setOnItemSelectedListener(new OnSpinnerChange());
        
        mPriceSpinner = (Spinner)v.findViewById(R.id.price_spinner);
        mPriceAdapter = ArrayAdapter.createFromResource(getContext(), R.array.price_label, R.layout.blue_spinner);
        mPriceAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mPriceSpinner.setAdapter(mPriceAdapter);
        mPriceSpinner.setOnItemSelectedListener(new OnSpinnerChange());
        
        mYearSpinner = (Spinner)v.findViewById(R.id.year_spinner);
        mYearAdapter = new ArrayAdapter<CharSequence>(getContext(), R.layout.blue_spinner);
        mYearAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mYearSpinner.setAdapter(mYearAdapter);
        mYearSpinner.setOnItemSelectedListener(new OnSpinnerChange());
    }

    @Override
    public void show(Bundle bundle) {
        super.show(bundle);
        // A null bundle keeps the previous dealer id, which is 0 before any bundle has set it.
        if (bundle != null) {
            mDealerId = bundle.getInt("dealer_id");
        }
        // On the first pass the make, model and year adapters are still empty, so their spinners
        // report no selection (a negative position) and those filters stay unset.
        onFilterChange();
    }

    private void onFilterChange() {
        String status = null;
        // Example: status position 2 selects mStatus[1]; position 0 leaves status null.
        int i = mStatusSpinner.getSelectedItemPosition();
        if (i > 0) {
            status = mStatus[i - 1];
        }
        
        String type = null;
        // No spinner drives the type filter here; i is fixed at 0, so type stays null in every
        // query.
        i = 0;
        if (i > 0) {
            type = mType.get(i - 1);
        }
        
        String make = null;
        i = mMakeSpinner.getSelectedItemPosition();
        if (i > 0) {
            make = mMake.get(i - 1);
        }
        
        String model = null;
        i = mModelSpinner.getSelectedItemPosition();
        if (i > 0) {
            model = mModel.get(i - 1);
        }
        
        // Price uses 0 rather than null for no limit; position 3 would select mPrice[2].
        int price = 0;
        i = mPriceSpinner.getSelectedItemPosition();
        if (i > 0) {
            price = mPrice[i - 1];
        }
        
        String year = null;
        i = mYearSpinner.getSelectedItemPosition();
        if (i > 0) {
            year = mYear.get(i - 1);
        }
        
        mQuery = new AutoListing.Query(mDealerId, status, type, make, model, price, year);
        // Listings and the make, model and year choices are all fetched with the same query, so
        // each list reflects the current filters.
        mAutoListings = getHost().getProcessor().getAutoListings(mQuery);
        mMake = getHost().getProcessor().getAutoMakes(mQuery);
        // The default label is added first, keeping spinner position equal to list index plus one.
        mMakeAdapter.clear();
        mMakeAdapter.add(getContext().getString(R.string.make_default));
        for (String m : mMake) {
            mMakeAdapter.add(m);
        }
        mMakeAdapter.notifyDataSetChanged();
        
        // Reset to the default, then reselect the previous make if the new list still holds it;
        // for example a make at index 2 gives selection 3, and a make no longer offered leaves
        // position 0.
        mMakeSpinner.setSelection(0);
        for (i = 0; i < mMake.size(); i ++) {
            if (mMake.get(i).equals(make)) {
                mMakeSpinner.setSelection(i + 1);
            }
        }
        
        mModel = getHost().getProcessor().getAutoModels(mQuery);
        mModelAdapter.clear();
        mModelAdapter.add(getContext().getString(R.string.model_default));
        for (String m : mModel) {
            mModelAdapter.add(m);
        }
        mModelAdapter.notifyDataSetChanged();
        
        // Same rebuild and reselect as for make, applied to models.
        mModelSpinner.setSelection(0);
        for (i = 0; i < mModel.size(); i ++) {
            if (mModel.get(i).equals(model)) {
                mModelSpinner.setSelection(i + 1);
            }
        }
        
        mYear = getHost().getProcessor().getAutoYears(mQuery);
        mYearAdapter.clear();
        mYearAdapter.add(getContext().getString(R.string.year_default));
        for (String y : mYear) {
            mYearAdapter.add(y);
        }
        mYearAdapter.notifyDataSetChanged();
        
        // Same rebuild and reselect as for make, applied to years.
        mYearSpinner.setSelection(0);
        for (i = 0; i < mYear.size(); i ++) {
            if (mYear.get(i).equals(year)) {
                mYearSpinner.setSelection(i + 1);
            }
        }

        // The count shown and the result button's empty check both use this same listing list.
        mResultCount.setText(Integer.toString(mAutoListings.size()));
    }
    
    public AutoListing.Query getQuery() {
        return mQuery;
    }
    
    /**
     * Handles selections from every filter spinner; onNothingSelected leaves the current query and
     * counts unchanged.
     */
    private class OnSpinnerChange implements AdapterView.OnItemSelectedListener {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position,
                long id) {
            onFilterChange();
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
            // Do nothing.
        }
        
    }
}
