package com.zentera.assessment.ciiskills;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zentera.assessment.R;
import com.zentera.assessment.database.SqliteDbhelper;
import com.zentera.assessment.downloadpaper.DownloadingActivity;
import com.zentera.assessment.miscellaneous.ParseFromStorage;
import com.zentera.assessment.retrofit.RetrofitClient;
import com.zentera.assessment.retrofit.RetrofitConfig;
import com.zentera.assessment.upload.ForceUpdateModel;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Launcher: app version, stored batches, schedule download or load from a file, sync and report.
 */
public class HomeActivity extends AppCompatActivity implements View.OnClickListener {
    private SqliteDbhelper db;
    private String version = "";
    private ArrayList<String> batches = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admin);
        db = SqliteDbhelper.getInstance(getApplicationContext());
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            ((TextView) findViewById(R.id.version)).setText("V" + version);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        findViewById(R.id.download).setOnClickListener(this);
        findViewById(R.id.loadFile).setOnClickListener(this);
        findViewById(R.id.sync).setOnClickListener(this);
        findViewById(R.id.report).setOnClickListener(this);

        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, batches);
        ListView batchList = (ListView) findViewById(R.id.batchList);
        batchList.setAdapter(adapter);
        batchList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                startActivity(new Intent(HomeActivity.this, PreAnnexureActivity.class).putExtra("bid", batches.get(position)));
            }
        });
        checkUpdate();
    }

    @Override
    protected void onResume() {
        super.onResume();
        showBatches();
    }

    private void showBatches() {
        batches.clear();
        Cursor c = db.getDistinctBatch();
        while (c.moveToNext()) {
            batches.add(c.getString(c.getColumnIndex("bid")));
        }
        c.close();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.download:
                String id = ((EditText) findViewById(R.id.requestId)).getText().toString().trim();
                String date = ((EditText) findViewById(R.id.date)).getText().toString().trim();
                if (id.equals("") || date.equals("")) {
                    Toast.makeText(getApplicationContext(), "Enter request id and date", Toast.LENGTH_SHORT).show();
                } else {
                    startActivity(new Intent(this, DownloadingActivity.class).putExtra("id", id).putExtra("date", date));
                }
                break;
            case R.id.loadFile:
                String path = ((EditText) findViewById(R.id.filePath)).getText().toString().trim();
                // The batches are shown again once the file is stored and parsed.
                new ParseFromStorage(this, path) {
                    @Override
                    protected void onPostExecute(Boolean result) {
                        super.onPostExecute(result);
                        showBatches();
                    }
                }.execute();
                break;
            case R.id.sync:
                startActivity(new Intent(this, SyncActivity.class));
                break;
            case R.id.report:
                startActivity(new Intent(this, ReportActivity.class));
                break;
        }
    }

    /**
     * Asks the server for this app's software data; an enforced newer version blocks the app.
     */
    private void checkUpdate() {
        RetrofitClient.getClient(this).create(RetrofitConfig.class).getUpdate("1", "1").enqueue(new Callback<ForceUpdateModel>() {
            @Override
            public void onResponse(Call<ForceUpdateModel> call, Response<ForceUpdateModel> response) {
                if (response.code() == 200) {
                    for (ForceUpdateModel.SoftwareDatum data : response.body().getSoftwareData()) {
                        if (Integer.valueOf(1).equals(data.getEnforceUpdate()) && !version.equals(data.getCurrentVersionNumber())) {
                            new AlertDialog.Builder(HomeActivity.this)
                                    .setTitle("Update required")
                                    .setMessage("Install version " + data.getCurrentVersionNumber() + " from:\n" + data.getCurrentVersionFileUrl())
                                    .setCancelable(false)
                                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            finish();
                                        }
                                    }).show();
                            break;
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<ForceUpdateModel> call, Throwable t) {

            }
        });
    }
}
