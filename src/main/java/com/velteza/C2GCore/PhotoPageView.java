/*
 * A Gallery that pages one item per fling and draws chevron arrows on the sides that still have
 * more content.
 */
package com.velteza.C2GCore;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

public class PhotoPageView extends Gallery {

    private Bitmap mLeftChevron;
    private Bitmap mRightChevron;

    public PhotoPageView(Context context) {
        super(context);
        initView(context);
    }

    public PhotoPageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public PhotoPageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    /**
     * The two chevron bitmaps are decoded once per view and reused on every draw.
     */
    private void initView (Context context) {
        Resources r = context.getResources();
        mLeftChevron = BitmapFactory.decodeResource(r, R.drawable.large_left_chevron);
        mRightChevron = BitmapFactory.decodeResource(r, R.drawable.large_right_chevron);
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        if (velocityX > 0) {
            onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_LEFT));
        } else if (velocityX < 0) {
            onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_RIGHT));
        }
        return true;
    }

    @Override
    protected void dispatchDraw(Canvas canvas)
    {
        // Children are drawn first, so the chevrons end up on top of the photos.
        super.dispatchDraw(canvas);

        float leftStrength = getLeftFadingEdgeStrength();
        float rightStrength = getRightFadingEdgeStrength();

        // A chevron is drawn only when that edge's fading strength is effectively full (above
        // 0.99). The fixed pixel positions put both chevrons at y 210 and the right one at x 285.
        if (leftStrength > 0.99f) {
            canvas.drawBitmap(mLeftChevron, 0, 210, null);
        }
        if (rightStrength > 0.99f) {
            canvas.drawBitmap(mRightChevron, 285, 210, null);
        }
    }
}
