package com.zentera.assessment.ciiskills;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.zentera.assessment.R;
import com.zentera.assessment.database.SqliteDbhelper;
import com.zentera.assessment.defaultresponse.AnnexureResponse;

import java.util.Arrays;

/**
 * Centre images of the batch in the "bid" extra, one per name in R.array.center_image. A tap takes
 * the photo and previews it, or previews one already taken. Submit needs them all: it stores each
 * file name in the annexure column of its name and adds them to the response.
 */
public class CenterImageActivity extends AppCompatActivity {
    private String bid;
    private String[] names, filenames;
    private ListView list;
    private int current;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_center_image);
        getSupportActionBar().setTitle("Center Images");
        bid = getIntent().getStringExtra("bid");
        names = getResources().getStringArray(R.array.center_image);
        filenames = new String[names.length];
        list = (ListView) findViewById(R.id.centerImageList);
        list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_checked, names));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tick shows a taken image, not the tap.
                list.setItemChecked(position, filenames[position] != null);
                current = position;
                if (filenames[position] != null)
                    startActivity(new Intent(getApplicationContext(), PreviewActivity.class).putExtra("filename", filenames[position]));
                else {
                    filenames[position] = "Image-" + names[position] + "-" + bid + "-" + String.valueOf(System.currentTimeMillis()) + ".jpg";
                    startActivityForResult(new Intent(getApplicationContext(), CameraActivity.class).putExtra("filename", filenames[position]), 1);
                }
            }
        });
        findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Arrays.asList(filenames).contains(null)) {
                    Toast.makeText(getApplicationContext(), "All the images are mandatory.", Toast.LENGTH_LONG).show();
                    return;
                }
                SqliteDbhelper db = SqliteDbhelper.getInstance(getApplicationContext());
                for (int i = 0; i < names.length; i++)
                    db.updateAnnexure(bid, names[i], filenames[i]);
                new AnnexureResponse(CenterImageActivity.this).generateCenterImages(bid);
                Toast.makeText(getApplicationContext(), "Center images saved.", Toast.LENGTH_LONG).show();
                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 1 means the camera saved the photo; otherwise the name is dropped.
        if (requestCode == 1) {
            if (resultCode == 1) {
                list.setItemChecked(current, true);
                startActivity(new Intent(getApplicationContext(), PreviewActivity.class).putExtra("filename", filenames[current]));
            } else
                filenames[current] = null;
        }
    }
}
