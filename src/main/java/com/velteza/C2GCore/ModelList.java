/*
 * Lists one row per model among the processor's listings that match a query passed in show's args.
 * The rows come from a ModelAdapter, whose click handlers read the query back through getQuery.
 */
package com.velteza.C2GCore;

import android.os.Bundle;
import android.widget.ListView;

import java.util.ArrayList;

public class ModelList extends Mode
{

    private ListView                   mList;            // Handle to ui list
    private ArrayList<AutoListing>     mAutoListings;    // Listings retrieved
    private ModelAdapter               mAdapter;         // Model adapter
    private AutoListing.Query          mQuery;           // Search query

    public ModelList(Host host, String label)
    {
        this(host, label, R.layout.model_list);
    }

    public ModelList(Host host, String label, int resourceId)
    {
        super(host, label, resourceId);
    }

    @Override
    public void load()
    {
        // The layout's root view is the list itself.
        mList = (ListView) this.getView();
    }

    @Override
    public void show(Bundle args)
    {
        super.show(args);

        // With null args the previous query and adapter stay in place.
        if (args != null)
        {
            mQuery = args.getParcelable("query");
            mAutoListings =
                this.getHost().getProcessor().getAutoListings(mQuery);

            // Build list
            mAdapter = new ModelAdapter(this, mAutoListings);
            // Building the adapter also sorts mAutoListings in place by make, then model.
            mList.setAdapter(mAdapter);
        }
    }

    public AutoListing.Query getQuery()
    {
        return mQuery;
    }
}
