/*
 * Supplies vehicle listings to a ListingList mode, one recycled row per listing with type, year,
 * make, model, colour, formatted price and mileage, a thumbnail, a compare box and an optional
 * disclaimer link. A row whose listing has no thumbnail queues a request on a background
 * ThumbThread, which holds at most eight pending ids, drops the oldest first, and forwards at most
 * one request every 300 ms to the host's processor. The Handler sent with each request sets the
 * bitmap only if the row still shows that listing. Taps on a row or a disclaimer switch the host
 * to detail or disclaimer modes, and release stops the thread.
 */
package com.velteza.C2GCore;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.Vector;

public class ListingAdapter extends BaseAdapter {
    
    /**
     * DecimalFormat patterns: a price of 12345 shows as "$12,345", and a mileage of 0 shows as
     * "0".
     */
    public static final String PRICE_FORMAT = "$##,##0";
    public static final String MILEAGE_FORMAT = "###,##0";
    
    public static class ViewHolder {
        /**
         * Id of the listing the row currently shows; the thumbnail callback compares it with its
         * own listing to detect that the row was recycled.
         */
        int listingId;
        TextView extColor;
        TextView info;
        TextView price;
        TextView mileage;
        ImageView thumbNail;
        CheckBox compare;
        TextView disclaimer;
    }
    
    private ThumbThread mThumbThread;
    private ListingList mParentMode;
    /**
     * Held by reference to the caller's list, so sort and updateAutoListing change that list in
     * place.
     */
    private ArrayList<AutoListing> mAutoListings;
    private int mDealerId;
    /**
     * Read once at construction, so every row shows or hides the disclaimer the same way.
     */
    private boolean mShowDisclaimer;
    
    public ListingAdapter(int dealerId, ListingList parentMode, ArrayList<AutoListing> autos) {
        mDealerId = dealerId;
        mParentMode = parentMode;
        mAutoListings = autos;
        // The thread starts in its constructor and runs until release interrupts it.
        mThumbThread = new ThumbThread(8);
        mShowDisclaimer = mParentMode.getHost().getProcessor().hasDisclaimer();
    }

    @Override
    public int getCount() {
        return mAutoListings.size();
    }

    @Override
    public Object getItem(int idx) {
        return mAutoListings.get(idx);
    }

    @Override
    public long getItemId(int idx) {
        // Listing ids serve as item ids, matching hasStableIds returning true.
        return mAutoListings.get(idx).id;
    }

    public ArrayList<AutoListing> getAutoListings() {
        return mAutoListings;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }
    
    @Override
    public View getView(int pos, View view, ViewGroup parent) {
        // Show the page (view) for the given position (pos).
        // All the UI elements in the view are filled with data.
        final ViewHolder holder;
        // A new row is inflated and its child views are looked up once, then cached in the tag for
        // reuse.
        if (view == null) {
            holder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(mParentMode.getContext());
            view = inflater.inflate(R.layout.listing_row, parent, false);
            holder.info = (TextView)view.findViewById(R.id.auto_info);
            holder.extColor = (TextView)view.findViewById(R.id.auto_ext_color);
            holder.price = (TextView)view.findViewById(R.id.auto_price);
            holder.mileage = (TextView)view.findViewById(R.id.auto_mileage);
            holder.thumbNail = (ImageView)view.findViewById(R.id.auto_thumbnail);
            holder.compare = (CheckBox)view.findViewById(R.id.auto_check_compare);
            holder.disclaimer = (TextView)view.findViewById(R.id.auto_disclaimer);
            
            view.setTag(holder);
        } else {
            holder = (ViewHolder)view.getTag();
            // Recycling drops the bitmap held by the listing that last used this row, so only
            // listings bound to rows keep one, and it is requested again if that listing scrolls
            // back.
            AutoListing auto = mParentMode.getHost().getProcessor().findAutoListing(holder.listingId);
            auto.thumbNail = null;
        }
        
        final AutoListing listing = mAutoListings.get(pos);
        holder.listingId = listing.id;
        holder.info.setText(listing.vehicleType + " " + listing.modelYear + " " +
                listing.make + " " + listing.model);
        holder.extColor.setText(mParentMode.getContext().getString(R.string.ext_color) + " " + listing.extColor);
        // A price of 0 or less shows the call-dealer text instead of a number.
        if (listing.price > 0) {
            holder.price.setText(new DecimalFormat(PRICE_FORMAT).format(listing.price));
        } else {
            holder.price.setText(mParentMode.getContext().getString(R.string.price_call_dealer));
        }
        holder.mileage.setText(mParentMode.getContext().getString(R.string.mileage) + " " +
                (new DecimalFormat(MILEAGE_FORMAT)).format(listing.mileage));
        if (listing.thumbNail != null) {
            holder.thumbNail.setImageBitmap(listing.thumbNail);
        } else {
            // Clears the recycled row's old image before the new thumbnail is requested.
            holder.thumbNail.setImageBitmap(null);
            mThumbThread.stackRequest(listing.id, new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    // Only success is acted on; the bitmap is read from listing.thumbNail, not
                    // from the message.
                    if (msg.what == DataQueue.RESULT_SUCCESS) {
                        // Set thumbnail only if view not changed (recycled by scrolling).
                        if (holder.listingId == listing.id) {
                            holder.thumbNail.setImageBitmap(listing.thumbNail);
                        } else {
                            // The row now shows another listing, so the fetched bitmap is not kept
                            // on this one.
                            listing.thumbNail = null;
                        }
                    }
                }
            });
        }
        
        // The new listener replaces the recycled one before setChecked runs, so the checked state
        // restored from willCompare reports only for this listing and never changes the row's
        // previous listing.
        holder.compare.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                    boolean isChecked) {
                mParentMode.shouldCompare(listing.id, isChecked);
            }
        });
        holder.compare.setChecked(mParentMode.willCompare(listing.id));
        
        holder.disclaimer.setVisibility(mShowDisclaimer ? View.VISIBLE : View.GONE);
        holder.disclaimer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle args = new Bundle();
                args.putInt("dealer_id", mDealerId);
                args.putString("history", "sales");
                args.putString("submode", "listing_list");
                mParentMode.getHost().setCurrentMode("disclaimer", args);
            }
        });
        
        // A tap on the row opens the detail mode for this listing and dealer.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle args = new Bundle();
                args.putInt("id", listing.id);
                args.putInt("dealer_id", mDealerId);
                mParentMode.getHost().setCurrentMode("listing_detail", args);
            }
        });
        
        return view;
    }

    /**
     * Replaces the first listing with a matching id; if none matches, the list is unchanged, but
     * observers are still notified.
     */
    public void updateAutoListing(AutoListing listing) {
        for (int i = 0; i < mAutoListings.size(); i ++) {
            if (mAutoListings.get(i).id == listing.id) {
                mAutoListings.set(i, listing);
                break;
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Ends the thumbnail thread, for an adapter that is being replaced or whose screen goes away.
     * Taken under the thread's lock, so no request is sent after this returns.
     */
    public void release() {
        synchronized (mThumbThread) {
            mThumbThread.interrupt();
        }
    }

    /**
     * Sorts the shared list in place and redraws the rows in the new order.
     */
    public void sort(Comparator<AutoListing> cmp) {
        Collections.sort(mAutoListings, cmp);
        notifyDataSetChanged();
    }
    
    // Background thumbnail thread.
    private class ThumbThread extends Thread {
        
        /**
         * Cap on pending ids; 8 as set by the adapter.
         */
        private int mStackSize;
        
        /**
         * Maps each pending listing id to the Handler that will receive its thumbnail result.
         */
        private Hashtable<Integer, Handler> mStack = new Hashtable<Integer, Handler>();
        
        /**
         * Pending ids from oldest to newest, used both for eviction and for choosing what to send
         * next.
         */
        private Vector<Integer> mStackOrder = new Vector<Integer>();
        
        public ThumbThread(int size) {
            mStackSize = size;
            start();
        }
        
        public synchronized void stackRequest(int id, Handler handler) {
            // When full, the oldest pending id and its handler are dropped; with eight pending, a
            // ninth request evicts the first, whose row gets no thumbnail from it.
            if (mStackOrder.size() >= mStackSize) {
                int rm = mStackOrder.remove(0);
                mStack.remove(rm);
            }
            mStack.put(id, handler);
            mStackOrder.add(id);
        }
        
        @Override
        public void run() {
            Handler handler;
            int id;
            
            // Sends at most one request every 300 ms; an interrupt ends the thread. The pending
            // requests are read under the lock that stackRequest, called on the UI thread, holds.
            while (true) {
                synchronized (this) {
                    // An interrupt that arrives while the thread is in this block skips the
                    // request, and the sleep that follows then throws at once and ends the loop.
                    if (!isInterrupted() && !mStack.isEmpty()) {
                        // With more than one pending id, the second newest is sent; for order [4,
                        // 7, 9] that is 7.
                        if (mStackOrder.size() > 1) {
                            id = mStackOrder.elementAt(mStackOrder.size() - 2);
                        } else {
                            id = mStackOrder.lastElement();
                        }
                        handler = mStack.get(id);
                        mParentMode.getHost().getProcessor().requestThumbnail(
                                mDealerId, id, handler);
                        // Removed once forwarded, so each queued request is sent only once.
                        mStack.remove(id);
                        mStackOrder.removeElement((Integer)id);
                    }
                }
                try {
                    // The sleep runs outside the lock, so stackRequest on the UI thread is not
                    // blocked during the wait.
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                    break;
                }
            }
        }
    }
}
