package com.velteza.C2GCore;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

/**
 * Submits the cell-your-car listing as soon as it opens, and swaps the progress view for the
 * finished view once the submission succeeds, or says it failed and closes.
 */
public class CUCFinished extends Activity {

    private Processor mData;
    private ViewGroup mProgressLayout;
    private ViewGroup mFinishedLayout;

    private int mDealerId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cuc_finished);

        mProgressLayout = (ViewGroup) findViewById(R.id.progress_layout);
        mFinishedLayout = (ViewGroup) findViewById(R.id.finished_layout);
        // The dealer id defaults to 0 when the intent carries none.
        mDealerId = getIntent().getIntExtra("dealer_id", 0);

        Button homeBtn = (Button) mFinishedLayout.findViewById(R.id.home_btn);
        homeBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        Button findBtn = (Button) mFinishedLayout.findViewById(R.id.find_btn);
        findBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // clear anything above the main activity before showing sales
                Intent intent = new Intent(CUCFinished.this, MainActivity.class);
                // CLEAR_TOP finishes everything above an existing MainActivity, so Back does not
                // return to this flow.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("mode", "sales");
                CUCFinished.this.startActivity(intent);
                CUCFinished.this.finish();
            }
        });

        mData = Processor.getInstance(getApplication());

        // The Handler is created on the UI thread, so handleMessage may touch views.
        mData.submitCellListing(mDealerId, new Handler() {

            @Override
            public void handleMessage(Message msg) {
                // Any other result says the submission failed and closes this screen.
                if (msg.what == DataQueue.RESULT_SUCCESS) {
                    mProgressLayout.setVisibility(View.GONE);
                    mFinishedLayout.setVisibility(View.VISIBLE);
                    /*
                     * now that cuc has been submitted replace the dealer id with the multi dealer
                     * id
                     */
                    mData.getDealerInfo().dealerId = CUCFinished.this.getResources().getInteger(
                            R.integer.multi_dealer_id);
                } else {
                    Toast.makeText(CUCFinished.this, R.string.send_failure, Toast.LENGTH_LONG).show();
                    finish();
                }
            }
        });
    }
}
