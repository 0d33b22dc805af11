/*
 * Shows the upload status of each candidate for the saved request as a vertical list. onCreate
 * reads the request and batch ids from the shared preferences file, builds a RetrofitConfig client
 * and asks getStatus for that request. The asynchronous callback hands the returned candidate list
 * to setAdapter, which binds it to the RecyclerView through a StatusAdapter. The options menu
 * either goes to HomeActivity or restarts this activity from its own intent, which repeats the
 * whole fetch.
 */
package com.zentera.assessment.upload;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.zentera.assessment.R;
import com.zentera.assessment.ciiskills.HomeActivity;
import com.zentera.assessment.retrofit.RetrofitClient;
import com.zentera.assessment.retrofit.RetrofitConfig;
import com.zentera.assessment.utils.AppConstants;
import com.zentera.assessment.utils.AppUtils;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UploadStatus extends AppCompatActivity {
    RecyclerView rcv;
    String reqId = "";
    String bId = "";
    RetrofitConfig retrofitConfig;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_status);

        rcv = findViewById(R.id.upload_rcv);

        reqId = AppUtils.getValue(UploadStatus.this, AppConstants.REQ_ID);
        bId = AppUtils.getValue(UploadStatus.this, AppConstants.BATCH_ID);
        retrofitConfig = RetrofitClient.getClient(UploadStatus.this).create(RetrofitConfig.class);

        // The call runs asynchronously. reqId is null if it was never saved. Only a 200 response
        // fills the list; other codes and failures leave it empty, a failure with a message.
        retrofitConfig.getStatus(reqId, "0").enqueue(new Callback<UploadStatusModel>() {
            @Override
            public void onResponse(Call<UploadStatusModel> call, Response<UploadStatusModel> response) {
                if (response.code() == 200) {

                    UploadStatusModel uploadStatusModel = response.body();

                    // The list is passed on exactly as returned, so an empty list gives an empty
                    // screen.
                    setAdapter(uploadStatusModel.getTabAssessmentBatchStatusData());

                }
            }

            @Override
            public void onFailure(Call<UploadStatusModel> call, Throwable t) {
                // Retrofit calls this for network or conversion errors only; HTTP error codes
                // arrive in onResponse instead and show no message.
                Toast.makeText(UploadStatus.this, "Unable to get upload status", Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.refresh, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.action_home) {
            startActivity(new Intent(UploadStatus.this, HomeActivity.class));
            // finish() drops this screen from the back stack, so Back from home does not return
            // here.
            finish();
            return true;
        } else if (item.getItemId() == R.id.action_refresh) {
            // Relaunching with the intent that started this screen runs onCreate again, which
            // re-reads the ids and sends a fresh request; the no-animation flag hides the swap.
            Intent intent = getIntent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            finish();
            startActivity(intent);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds a new layout manager and adapter on each call, so a second call replaces the shown
     * list rather than adding to it.
     */
    private void setAdapter(List<UploadStatusModel.TabAssessmentBatchStatusDatum> candidatesList) {

        // Tells the RecyclerView that changes to the adapter's content do not change its own size,
        // so it can skip a full relayout on updates.
        rcv.setHasFixedSize(true);

        RecyclerView.LayoutManager manager = new LinearLayoutManager(UploadStatus.this, LinearLayoutManager.VERTICAL, false);

        rcv.setLayoutManager(manager);
        StatusAdapter adapter = new StatusAdapter(candidatesList, UploadStatus.this);

        rcv.setAdapter(adapter);
    }
}
