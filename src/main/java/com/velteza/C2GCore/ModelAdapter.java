package com.velteza.C2GCore;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/**
 * Adapter for showing models within a make that have cars available.
 * */
public class ModelAdapter extends BaseAdapter
{

    private ArrayList<String>             mMakes;        // List of makes
    private ArrayList<String>             mModels;       // List of models
    private ArrayList<AutoListing>        mAutoListings; // List of listings
    private HashMap<String, Integer>      mModelCounts;  // Number of cars per
                                                         // model
    private ModelList                     mParentMode;   // Parent mode

    /**
     * Class constructor.  Sorts, filters, and loads models from given listings.
     * @param parentMode the mode that owns this adapter.
     * @param listings the listings from which models will be extracted.
     * */
    public ModelAdapter(ModelList parentMode, ArrayList<AutoListing> listings)
    {
        mParentMode = parentMode;
        mAutoListings = listings;

        mMakes = new ArrayList<String>();
        mModels = new ArrayList<String>();
        mModelCounts = new HashMap<String, Integer>();

        filterModels();
    }

    /** Parses listings to populate lists. */
    private void filterModels()
    {
        // Sort by model to make the parsing easier
        Collections.sort(mAutoListings,
                new AutoListing.Sorter(false, AutoListing.Sorter.BY_MODEL));
        // Collections.sort is stable, so after both passes the make is the primary order and
        // the model breaks ties; the caller's list is reordered in place.
        Collections.sort(mAutoListings,
                new AutoListing.Sorter(false, AutoListing.Sorter.BY_MAKE));

        // mMakes and mModels are parallel, one entry per distinct model name; the make comes from
        // the first listing of that model.
        for (AutoListing auto : mAutoListings)
        {
            if (!mModels.contains(auto.model))
            {
                mMakes.add(auto.make);
                mModels.add(auto.model);
                // Counts are keyed by model name alone, so the same name under two makes shares
                // one row and one count.
                mModelCounts.put(auto.model, 1);
            }
            else
            {
                mModelCounts.put(auto.model, mModelCounts.get(auto.model) + 1);
            }
        }
    }

    /**
     * {@inheritDoc}
     * */
    @Override
    public int getCount()
    {
        return mModels.size();
    }

    /**
     * {@inheritDoc}
     * */
    @Override
    public Object getItem(int position)
    {
        return mModels.get(position);
    }

    /**
     * {@inheritDoc}
     * */
    @Override
    public long getItemId(int position)
    {
        // The row position is the id; rows are stable only until the adapter is rebuilt.
        return position;
    }

    /**
     * {@inheritDoc}
     * */
    @Override
    public View getView(int position, View view, ViewGroup parent)
    {
        if (view == null)
        {
            LayoutInflater inflater = LayoutInflater.from(
                    mParentMode.getContext());
            view = inflater.inflate(
                    R.layout.model_row, parent, false);
        }

        // Relies on mMakes and mModels staying index-aligned.
        final String model = mModels.get(position),
                     make = mMakes.get(position);

        TextView modelText = (TextView) view.findViewById(
                        R.id.model_text);
        modelText.setText(make + " " + model +
                " (" + mModelCounts.get(model) + ")");

        // The listener is reset on every bind because rows are recycled; it captures this row's
        // model.
        view.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                AutoListing.Query q = mParentMode.getQuery();

                // Copies the parent query and replaces only the model, so every other filter is
                // kept.
                AutoListing.Query modelQ = new AutoListing.Query(q.dealerId,
                        q.status, q.vehicleType, q.make, model,
                        q.maxPrice, q.year);

                // Go to the list of this model
                Bundle args = new Bundle();
                args.putParcelable("query", modelQ);
                mParentMode.getHost().setCurrentMode("listing_list", args);
            }
        });

        return view;
    }
}
