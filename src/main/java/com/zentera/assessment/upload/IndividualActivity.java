/*
 * Shows one upload button whose label and enabled state follow the number of images still marked
 * "N" in the database, and hands those images to CandidateImageUpload when it is pressed. onCreate
 * must assign both the database helper and the button before calling changeButtonStatus, because
 * that method reads both fields. changeButtonStatus is public, so other code can call it again to
 * refresh the count.
 */
package com.zentera.assessment.upload;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import com.zentera.assessment.R;
import com.zentera.assessment.database.SqliteDbhelper;

/**
 * Uploads the response images by hand (CandidateImageUpload) and shows how many still wait.
 */
public class IndividualActivity extends AppCompatActivity {
    private Button upload;
    private SqliteDbhelper db;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setTitle("Individual Upload");
        setContentView(R.layout.activity_individual);
        db = SqliteDbhelper.getInstance(getApplicationContext());
        upload = (Button) findViewById(R.id.uploadBtn);
        upload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new CandidateImageUpload(IndividualActivity.this, IndividualActivity.this).uploadImages();
            }
        });
        changeButtonStatus();
    }

    /**
     * Counts the images with status "N" (not yet uploaded) and enables the button only when some wait.
     */
    public void changeButtonStatus() {
        int count = 0;
        Cursor c = db.getCandidatesImages();
        while (c.moveToNext()) {
            // The match ignores case, so a status of "n" is counted as well.
            if (c.getString(c.getColumnIndex("status")).equalsIgnoreCase("N")) count++;
        }
        c.close();
        // With three waiting rows the button reads "Upload images (3)" and is enabled; with no
        // waiting rows it is disabled.
        if (count > 0) {
            upload.setText("Upload images (" + count + ")");
            upload.setEnabled(true);
        } else {
            upload.setText("No images to upload");
            upload.setEnabled(false);
        }
    }
}
