/*
 * Builds an assessment report table from the server's upload status for the signed-in user.
 * onCreate shows the app version, clears the row container, then sends an asynchronous getStatus
 * request with the "reqid" preference value and "0". The callback inflates one row per returned
 * entry, holding a serial number, the enrollment number and a Y or N for theory and practical
 * uploads. A failed request or a non-200 response leaves the table empty.
 */
package com.zentera.assessment.ciiskills;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zentera.assessment.R;
import com.zentera.assessment.database.SqliteDbhelper;
import com.zentera.assessment.parserclass.XMLParser;
import com.zentera.assessment.retrofit.RetrofitClient;
import com.zentera.assessment.retrofit.RetrofitConfig;
import com.zentera.assessment.upload.UploadStatusModel;
import com.zentera.assessment.utils.AppUtils;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ReportActivity extends AdminActivity {
    LinearLayout layout;
    LayoutInflater inflater;
    /**
     * Serial numbers start at 1 and go up by one for each row added; the callback never resets
     * this field.
     */
    int serialNumber = 1;
    SqliteDbhelper db;
    int count;
    private XMLParser parser;
    private String sno;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Runtime.getRuntime().gc();
        getSupportActionBar().setTitle("Assessment Report");
        setContentView(R.layout.activity_report);
        TextView green = (TextView) findViewById(R.id.green);

        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            String version = pInfo.versionName;
            // The version text is prefixed with "V", so versionName 2.1 shows as V2.1. If the
            // package lookup fails, the view keeps its layout text.
            green.setText("V" + version);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        db = SqliteDbhelper.getInstance(getApplicationContext());
        inflater = (LayoutInflater.from(this));
        layout = (LinearLayout) findViewById(R.id.reportRow);
        // Clearing first means the only rows shown are those the callback adds.
        layout.removeAllViews();
        parser = new XMLParser();
        String user_id = AppUtils.getValue(ReportActivity.this, "reqid");
        String responseFileName = db.getResponseFilename();

        RetrofitClient.getClient(this).create(RetrofitConfig.class).getStatus(user_id, "0").enqueue(new Callback<UploadStatusModel>() {
            @Override
            public void onResponse(Call<UploadStatusModel> call, Response<UploadStatusModel> response) {

                // Only HTTP 200 is handled. Any other code, or a network failure reaching
                // onFailure, adds no rows.
                if (response.code() == 200) {
                    List<UploadStatusModel.TabAssessmentBatchStatusDatum> data = response.body().getTabAssessmentBatchStatusData();
                    for (int j = 0; j < data.size(); j++) {
                        // Each row is inflated with attachToRoot false and added explicitly by
                        // addView at the end of its pass, once all its fields are filled.
                        View dataRow = inflater.inflate(R.layout.row_report, layout, false);
                        TextView sno = (TextView) dataRow.findViewById(R.id.sno);
                        TextView candidateID = (TextView) dataRow.findViewById(R.id.candidateID);

                        TextView theory = (TextView) dataRow.findViewById(R.id.theory);
                        TextView prac = (TextView) dataRow.findViewById(R.id.prac);
                        theory.setText("N");
                        prac.setText("N");
                        int theoryResp = data.get(j).getTheoryResponseUploadStatus();

                        int theoryImage = data.get(j).getTheoryImageUploadStatus();

                        int pracResp = data.get(j).getPracticalResponseUploadStatus();

                        int pracImage = data.get(j).getPracticalImageUploadStatus();

                        int pracVideo = data.get(j).getPracticalVideoUploadStatus();

                        // A column shows Y only when both of its flags equal 1. For example,
                        // theory response 1 with theory image 0 gives N, and the practical column
                        // follows the same rule for response and image.
                        if (theoryResp == 1 && theoryImage == 1) {
                            theory.setText("Y");
                        } else theory.setText("N");
                        if (pracResp == 1 && pracImage == 1) {
                            prac.setText("Y");
                        } else prac.setText("N");


                        sno.setText(serialNumber + "");
                        candidateID.setText(data.get(j).getEnrollmentNumber());
                        sno.setTextColor(Color.BLACK);
                        candidateID.setTextColor(Color.BLACK);
                        theory.setTextColor(Color.BLACK);
                        prac.setTextColor(Color.BLACK);
                        layout.addView(dataRow);
                        serialNumber++;
                    }


                }
            }

            @Override
            public void onFailure(Call<UploadStatusModel> call, Throwable t) {

            }
        });
    }


}
