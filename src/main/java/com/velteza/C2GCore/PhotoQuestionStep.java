/*
 * Shows a yes/no question step in a sequence of modes. Yes reveals a capture button, and No moves
 * straight to the next step, named by mNextStepLabel. Capturing starts the system camera with a
 * request to write the full image to a named file in a "cell_ur_car" folder on external storage.
 * The result goes back to the hosting activity under the request code given to the constructor.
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

public class PhotoQuestionStep extends Mode {

    private String mHeadline;
    private String mMessage;
    private String mNextStepLabel;
    private String mPhotoFileName;
    private int mCallbackId;
    private Button mCapture;

    /**
     * Builds on the photo_question layout. The headline, message, next-step name, file name and
     * request code are stored after the base constructor returns.
     */
    public PhotoQuestionStep(Host host, String label, String headline, String nextStep, String photoFileName, String messageLabel, int requestCode) {
        this(host, label, R.layout.photo_question);
        mHeadline = headline;
        mMessage = messageLabel;
        mNextStepLabel = nextStep;
        mPhotoFileName = photoFileName;
        mCallbackId = requestCode;
    }

    /**
     * For a caller-chosen layout, which must contain every view id that load looks up.
     */
    public PhotoQuestionStep(Host host, String label, int layout) {
        super(host, label, layout);
    }

    @Override
    public void load() {
        View v = getView();
        mCapture = (Button) v.findViewById(R.id.capture);
        // The button label is the take_photo string, a space, and this mode's label.
        mCapture.setText(getContext().getString(R.string.take_photo) + " " + getLabel());
        mCapture.setOnClickListener(
            new OnClickListener() {
                @Override
                public void onClick(View v) {
                    takePhoto();
                }
            }
        );
        ((TextView) v.findViewById(R.id.headline)).setText(mHeadline);
        ((TextView) v.findViewById(R.id.message)).setText(mMessage);
        ((Button) v.findViewById(R.id.yes)).setOnClickListener(
            new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Yes only shows the capture button; the photo itself is taken from there.
                    mCapture.setVisibility(View.VISIBLE);
                }
            }
        );
        ((Button) v.findViewById(R.id.no)).setOnClickListener(
            new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // No skips the photo and switches to the mode named by mNextStepLabel.
                    getHost().setCurrentMode(mNextStepLabel, null);
                }
            }
        );
    }

    private void takePhoto() {
        File sdcard = Environment.getExternalStorageDirectory();
        File cucDir = new File(sdcard, "cell_ur_car/");
        // The result of mkdirs is not checked. A folder that already exists is simply reused.
        cucDir.mkdirs();
        File file = new File(cucDir, mPhotoFileName);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // EXTRA_OUTPUT asks the camera to write the full-size image to this file rather than
        // return it in the result.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        // The result comes back to the hosting activity's onActivityResult, tagged with
        // mCallbackId.
        getContext().startActivityForResult(intent, mCallbackId);
    }
}
