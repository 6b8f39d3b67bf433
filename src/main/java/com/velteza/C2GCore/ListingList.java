package com.velteza.C2GCore;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import java.util.ArrayList;

/**
 * Shows the listings for a query or the saved listings, with price and year sort toggles and a
 * selection of listings to compare.
 */
public class ListingList extends Mode
{

    private ListView mList;               // Handle to our list
    private ListingAdapter mAdapter;      // Adapter for our list
    private AutoListing.Query mQuery;     // Query used to get listings
    private ViewGroup mSortPrice;         // Button to sort by price
    private ViewGroup mSortYear;          // Button to sort by year
    private ImageView mSortPriceTri;      // Triangle to show price ordering
    private ImageView mSortYearTri;       // Triangle to show year ordering
    private Button mCompareBtn;           // Button to compare
    private boolean mDescending = false;  // Ordering of the sort

    private ArrayList<AutoListing> mAutoListings     // List of Listings
                                            = new ArrayList<AutoListing>();
    private ArrayList<Integer> mComparedAutos;       // Listings to compare

    public ListingList(Host host, String label)
    {
        this(host, label, R.layout.listing_list);
    }

    public ListingList(Host host, String label, int resourceId)
    {
        super(host, label, resourceId);
    }

    @Override
    public void load()
    {
        View v = this.getView();
        mList = (ListView) v.findViewById(R.id.list_auto_listings);

        mCompareBtn = (Button) v.findViewById(R.id.btn_compare);
        mCompareBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Comparing goes ahead only with exactly two listings selected; any other count,
                // zero or three alike, shows the max-compare dialog instead.
                if (mComparedAutos.size() == 2)
                {
                    Bundle args = new Bundle();
                    args.putInt("auto1", mComparedAutos.get(0));
                    args.putInt("auto2", mComparedAutos.get(1));

                    getHost().setCurrentMode("compare", args);
                }
                else
                {
                    showDialog(MainActivity.MAX_COMPARE_DIALOG_ID);
                }
            }
        });

        mSortPrice = (ViewGroup) v.findViewById(R.id.sort_price);
        mSortPrice.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Price sorts with the inverse of the flag and then flips it, so the first click
                // after a show (sorted ascending) sorts descending and repeated clicks alternate.
                sortByPrice(!mDescending);
                mDescending = !mDescending;
            }
        });

        mSortYear = (ViewGroup) v.findViewById(R.id.sort_year);
        mSortYear.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Year sorts with the inverse of the same shared flag, so while the flag is false
                // the first click on either toggle sorts descending.
                sortByYear(!mDescending);
                mDescending = !mDescending;
            }
        });

        mSortPriceTri = (ImageView) mSortPrice.findViewById(R.id.sort_price_tri);
        mSortYearTri = (ImageView) mSortYear.findViewById(R.id.sort_year_tri);
    }

    @Override
    public void show(Bundle args)
    {
        super.show(args);

        if (args != null)
        {
            // Stays 0 for saved listings, or when neither key is present; in that case the
            // previous list is reused.
            int dealerId = 0;

            if (args.containsKey("query"))
            {
                mQuery = args.getParcelable("query");
                mAutoListings =
                        this.getHost().getProcessor().getAutoListings(mQuery);

                dealerId = mQuery.dealerId;
            }
            else if (args.containsKey("saved"))
            {
                mAutoListings = this.getHost().getProcessor()
                        .getSavedListings();
            }

            // The adapter is rebuilt on every show with args, and the old one's thumbnail thread
            // ended; the price sort below needs it and resets the triangle and mDescending to
            // ascending.
            release();
            mAdapter = new ListingAdapter(dealerId, this, mAutoListings);
            mList.setAdapter(mAdapter);
            sortByPrice(false);
            mDescending = false;

            // The selection is cleared on each show with args; shouldCompare and willCompare need
            // it set first.
            mComparedAutos = new ArrayList<Integer>(0);
        }
    }

    @Override
    public void hide()
    {
        super.hide();
    }

    /**
     * Ends the thumbnail thread of the adapter shown last, for a list that is shown again or whose
     * host drops its modes.
     */
    public void release()
    {
        if (mAdapter != null)
        {
            mAdapter.release();
        }
    }

    /**
     * Adds or removes one id; a duplicate add or a removal of an absent id changes nothing.
     */
    public void shouldCompare(int listingId, boolean compare)
    {
        if (!compare)
        {
            // Boxed so remove matches by value rather than treating the id as an index.
            mComparedAutos.remove(Integer.valueOf(listingId));
        }
        else
        {
            if (!mComparedAutos.contains(listingId))
            {
                mComparedAutos.add(listingId);
            }
        }
    }

    public boolean willCompare(int listingId)
    {
        return mComparedAutos.contains(listingId);
    }

    /**
     * Only one triangle is visible at a time; it points down for descending.
     */
    private void sortByPrice(boolean descending)
    {
        mSortYearTri.setVisibility(View.INVISIBLE);
        mSortPriceTri.setVisibility(View.VISIBLE);
        mSortPriceTri.setImageResource(
                descending ? R.drawable.sort_down : R.drawable.sort_up);
        mAdapter.sort(
                new AutoListing.Sorter(descending, AutoListing.Sorter.BY_PRICE));
    }

    private void sortByYear(boolean descending)
    {
        mSortPriceTri.setVisibility(View.INVISIBLE);
        mSortYearTri.setVisibility(View.VISIBLE);
        mSortYearTri.setImageResource(
                descending ? R.drawable.sort_down : R.drawable.sort_up);
        mAdapter.sort(
                new AutoListing.Sorter(descending, AutoListing.Sorter.BY_YEAR));
    }
}
