/*
 * Supplies gallery views for a listing's photos, keeping the bitmaps in the listing's own photos
 * array. A slot that is still empty asks the host's Processor for that photo. A Handler fills in
 * the view when a success message arrives. After every call, bitmaps more than mBuffer positions
 * from the one being shown are dropped, so only a window of them stays in memory.
 */
package com.velteza.C2GCore;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

public class PhotoAdapter extends BaseAdapter {

    private Mode mParentMode;
    private AutoListing mAutoListing;
    private int mBuffer;

    public PhotoAdapter(Mode parent, AutoListing auto, int buffer) {
        mParentMode = parent;
        mAutoListing = auto;
        // A listing with no photo URLs gets its thumbnail URL as its single photo; this changes
        // the listing's own list.
        if (mAutoListing.photoUrls.isEmpty()) {
            mAutoListing.photoUrls.add(mAutoListing.thumbUrl);
        }
        // A fresh array, sized to match the URL list, so any bitmaps the listing already held are
        // discarded.
        mAutoListing.photos = new Bitmap[mAutoListing.photoUrls.size()];
        mBuffer = buffer;
    }

    @Override
    public int getCount() {
        return mAutoListing.photos.length;
    }

    @Override
    public Object getItem(int position) {
        return mAutoListing.photos[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new ImageView is built on every call (convertView is not reused), sized 320×245 pixels
        // and stretched to fit.
        final ImageView image = new ImageView(mParentMode.getContext());
        image.setLayoutParams(new Gallery.LayoutParams(320, 245));
        image.setScaleType(ImageView.ScaleType.FIT_XY);

        if (mAutoListing.photos[position] != null) {
            image.setImageBitmap(mAutoListing.photos[position]);
        } else {
            Processor data = mParentMode.getHost().getProcessor();

            Handler photoHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    if (msg.what == DataQueue.RESULT_SUCCESS) {
                        // Once success arrives, the bitmap is read from photos at this position.
                        // The length check keeps the index inside the array.
                        if (mAutoListing.photos.length > position) {
                            image.setImageBitmap(mAutoListing.photos[position]);
                        }
                    }
                }
            };

            data.requestPhoto(mAutoListing.id, mAutoListing.photoUrls.get(position), position, photoHandler);
        }

        // Drop bitmaps that are further than mBuffer positions away from the current one
        for (int i = 0; i < mAutoListing.photos.length; i++) {
            // Example: with a buffer of 2 and position 5, slots 3 to 7 keep their bitmaps and all
            // others are set to null. The slot being shown is never cleared.
            if (position - i > mBuffer ||
                i - position > mBuffer) {

                mAutoListing.photos[i] = null;
            }
        }

        return image;
    }
}
