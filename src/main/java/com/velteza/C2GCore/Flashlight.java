/*
 * Shows a full-screen activity with no title bar and raises this window's brightness to full while
 * it is in front. requestWindowFeature has to run before setContentView, because the platform
 * throws once content is set.
 */
package com.velteza.C2GCore;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

/**
 * Flashlight screen: a bright, plain window at full screen brightness.
 */
public class Flashlight extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.flashlight);

        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // The override belongs to this window's attributes, so the system brightness setting is
        // left alone.
        lp.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL;
        getWindow().setAttributes(lp);
    }
}
