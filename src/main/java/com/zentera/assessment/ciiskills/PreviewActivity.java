/*
 * Shows a photo stored in the response folder and lets the user retake it or keep it. The file
 * name comes from the "filename" extra. Discard reopens CameraActivity with that same name, and
 * save simply returns to the previous screen. onResume reloads the image from disk every time, so
 * a retaken photo appears when the camera screen finishes.
 */
package com.zentera.assessment.ciiskills;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.zentera.assessment.R;
import com.zentera.assessment.database.SqliteDbhelper;

import java.io.File;

public class PreviewActivity extends AdminActivity {
    private ImageView image;
    Button save, discard;
    String filename;
    private SqliteDbhelper db;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Runtime.getRuntime().gc();

        // The action bar title is set from the file name before the layout is inflated.
        filename = getIntent().getStringExtra("filename");
        getSupportActionBar().setTitle(filename);

        setContentView(R.layout.activity_preview);
        db = SqliteDbhelper.getInstance(getApplicationContext());
        image = (ImageView) findViewById(R.id.preview);
        discard = (Button) findViewById(R.id.discard);
        discard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getApplicationContext(), CameraActivity.class);
                i.putExtra("filename", filename);
                startActivity(i);
            }
        });

        save = (Button) findViewById(R.id.save);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        String response_folder = db.getResponseFoldername();
        // The path is the external storage root, then the sdcardpath string resource, the response
        // folder name and the file name. If no file exists there, the ImageView keeps whatever it
        // showed before.
        String filepath = Environment.getExternalStorageDirectory().getPath() + getResources().getString(R.string.sdcardpath) + response_folder + "/" + filename;
        if (new File(filepath).exists()) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // A sample size above 1 makes the decoder return a smaller bitmap, here roughly a
            // third of each dimension, which keeps memory low for camera-sized images. The
            // platform may round the factor down to a power of two.
            options.inSampleSize = 3;
            Bitmap b = BitmapFactory.decodeFile(filepath, options);
            image.setImageBitmap(b);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }
}
