package com.velteza.C2GCore;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

// welcome screen for cell your car; the continue button appears once makes and models are loaded
public class CUCWelcome extends Activity {

    private Processor mData;

    private TextView mWelcomeMsg;

    private ImageView mContinueBtn;

    private int mDealerId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cuc_welcome);

        // The dealer id defaults to 0 when absent and is passed on unchanged to CellURCar.
        mDealerId = getIntent().getIntExtra("dealer_id", 0);

        mContinueBtn = (ImageView) findViewById(R.id.continue_btn);
        mContinueBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent cuc = new Intent(CUCWelcome.this, CellURCar.class);
                cuc.putExtra("dealer_id", mDealerId);
                CUCWelcome.this.startActivity(cuc);
            }
        });

        mWelcomeMsg = (TextView) findViewById(R.id.welcome);
        // Built as HTML so the trademark mark renders as superscript after the feature name.
        mWelcomeMsg.setText(Html.fromHtml(getString(R.string.cuc) + "<sup>" + getString(R.string.tm)
                + "</sup>" + " " + getString(R.string.welcome_msg)));

        mData = Processor.getInstance(getApplication());
        // Continue stays hidden until makes and models load. On any other result the
        // progress bar keeps spinning. The Handler runs on the UI thread.
        mData.requestMakeModels(new Handler() {

            @Override
            public void handleMessage(Message msg) {
                if (msg.what == DataQueue.RESULT_SUCCESS) {
                    ProgressBar bar = (ProgressBar) findViewById(R.id.progress);
                    bar.setVisibility(View.GONE);
                    mContinueBtn.setVisibility(View.VISIBLE);
                }
            }
        });
    }
}
