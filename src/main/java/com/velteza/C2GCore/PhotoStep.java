/*
 * Shows a one-button photo step: a headline and a capture button. The button starts the system
 * camera, asking it to save the image to a named file in a "cell_ur_car" folder on external
 * storage. The result returns to the hosting activity under the request code given to the
 * constructor.
 */
package com.velteza.C2GCore;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import java.io.File;

public class PhotoStep extends Mode {

    private String mHeadline;
    private int mCallbackId;
    private String mFileName;

    /**
     * Builds on the photo_step layout, then stores the headline, target file name and request
     * code.
     */
    public PhotoStep(Host host, String label, String headline, String photoFileName, int requestCode) {
        this(host, label, R.layout.photo_step);
        mHeadline = headline;
        mFileName = photoFileName;
        mCallbackId = requestCode;
    }

    /**
     * For a caller-chosen layout, which must contain the headline and capture view ids.
     */
    public PhotoStep(Host host, String label, int layout) {
        super(host, label, layout);
    }

    @Override
    public void load() {
        View v = getView();
        ((TextView) v.findViewById(R.id.headline)).setText(mHeadline);

        Button capture = (Button)  v.findViewById(R.id.capture);
        capture.setOnClickListener(
            new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The path is built at click time. mkdirs leaves an existing folder as it is,
                    // and its result is not checked.
                    File sdcard = Environment.getExternalStorageDirectory();
                    File cucDir = new File(sdcard, "cell_ur_car/");
                    cucDir.mkdirs();
                    File file = new File(cucDir, mFileName);
                    Uri outputFileUri = Uri.fromFile(file);

                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
                    // mCallbackId lets the activity's onActivityResult tell this step's photo
                    // apart from others.
                    getContext().startActivityForResult(intent, mCallbackId);
                }
            }
        );
    }
}
