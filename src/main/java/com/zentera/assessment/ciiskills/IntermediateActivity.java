/*
 * Shows a candidate's assessment instructions and lets them start the theory part or the practical
 * part once the required photos exist. onCreate reads the candidate, bid and part statuses from
 * the saved Bundle or the launching intent, then looks up the question paper through the database
 * helper. Each part's button is disabled when its status is "Y" or the database marks it done.
 * onResume repeats that check until completed() reports a finished part. A click checks that
 * questions exist and that the start and identity images are stored; if one is missing, ShowDialog
 * opens CameraActivity, and onActivityResult saves the returned filename and either asks for the
 * next image or launches the test.
 */
package com.zentera.assessment.ciiskills;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.zentera.assessment.R;
import com.zentera.assessment.database.SqliteDbhelper;
import com.zentera.assessment.miscellaneous.BatteryLevelListner;
import com.zentera.assessment.utils.AppUtils;

public class IntermediateActivity extends AdminActivity implements AssesmentCompletion {
    /**
     * Candidate key for every database query in this class, and forwarded as the "candidate" extra
     * to the test activities.
     */
    String candidateID;
    SqliteDbhelper db;
    /**
     * Shared by onCreate and onClick; each use overwrites it with a fresh query and closes it
     * after reading.
     */
    Cursor cursor;
    /**
     * Question paper id looked up from candidateID in onCreate; the theory question query in
     * onClick needs it.
     */
    String qpid;
    TextView instruction;
    /**
     * type and filename are set in code. type is the stored "practicalType" preference, read once
     * in onCreate. filename starts as a prefix ("Image-theory-" or "Image-practical-") that
     * ShowDialog's buttons extend and onActivityResult inspects. A status of "Y", in any case,
     * disables that part's button.
     */
    String inst, bid, type = "", theryStatus = "", pracStatus = "", filename;
    Button theoryBtn, pracBtn;
    BatteryLevelListner batteryListner;
    /**
     * Set only by completed(); once true, onResume stops recomputing the button states from the
     * statuses and the database.
     */
    boolean assesmnetTaken = false;
    // Set while the settings screen onCreate opened is pending, so the first onResume opens no second.
    boolean overlayAsked = false;
    /**
     * Assigned only where onActivityResult keeps the dialog it shows, so onResume can dismiss it.
     */
    AlertDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setTitle("Assessment");
        setContentView(R.layout.activity_intermediate);

        // Read before the Bundle/Intent branch, so both the new and the recreated path use the
        // same practical type.
        type = AppUtils.getValue(IntermediateActivity.this, "practicalType");
        // On recreation the values written by onSaveInstanceState take priority over the original
        // intent.
        if (savedInstanceState != null) {
            candidateID = savedInstanceState.getString("candidate");
            bid = savedInstanceState.getString("bid");
            theryStatus = savedInstanceState.getString("theoryStatus");
            pracStatus = savedInstanceState.getString("pracStatus");
        } else {
            Intent intent = getIntent();
            // getExtras() must not be null here, so this activity has to be started with extras
            // that include "candidate".
            candidateID = intent.getExtras().getString("candidate");
            bid = intent.getStringExtra("bid");
            theryStatus = intent.getStringExtra("theoryStatus");
            pracStatus = intent.getStringExtra("pracStatus");
        }
        db = SqliteDbhelper.getInstance(getApplicationContext());
        // Registers this activity as the AssesmentCompletion target, so a finished part reaches
        // completed().
        AppUtils.setAssesmentCompletion(IntermediateActivity.this);
        try {
            qpid = db.getqpid(candidateID);
            cursor = db.getdetails(qpid);
        } catch (Exception e) {
            // On a lookup failure onCreate returns before the instructions or buttons are set up,
            // and before any listener is attached.
            Toast.makeText(getApplicationContext(), "QP error. Try again later", Toast.LENGTH_LONG).show();
            return;
        }
        // Only the first row is read; column 1 holds the HTML instructions. Without a row the
        // instructions stay empty.
        instruction = findViewById(R.id.instructions);
        if (cursor.moveToNext())
            instruction.setText(Html.fromHtml(cursor.getString(1)));
        cursor.close();

        // Either a "Y" status passed in or the database flag is enough to disable the button. A
        // disabled part gets the highlight color and setClickable(false); otherwise this activity
        // handles its clicks.
        if (theryStatus.equalsIgnoreCase("Y") || db.getTheoryStatus(candidateID)) {
            theoryBtn = findViewById(R.id.theoryBtn);
            theoryBtn.setBackgroundColor(Color.parseColor("#58ACFA"));
            theoryBtn.setClickable(false);
        } else {
            theoryBtn = findViewById(R.id.theoryBtn);
            theoryBtn.setOnClickListener(this);
        }

        if (pracStatus.equalsIgnoreCase("Y") || db.getPracticalStatus(candidateID)) {
            pracBtn = findViewById(R.id.pracBtn);
            pracBtn.setBackgroundColor(Color.parseColor("#58ACFA"));
            pracBtn.setClickable(false);
        } else {
            pracBtn = findViewById(R.id.pracBtn);
            pracBtn.setOnClickListener(this);
        }

        // On API 23 and above, a missing draw-over-apps permission opens the system settings page
        // for this package with request code 1234, which onActivityResult does not act on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            if (!Settings.canDrawOverlays(IntermediateActivity.this)) {

                Toast.makeText(this, "Please grant required permissions to continue", Toast.LENGTH_LONG).show();
                startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + getPackageName())), 1234);
                overlayAsked = true;
            }
    }

    @Override
    public void onClick(View view) {

        // Handles only the theory and practical button ids; any other id falls through without
        // action.
        switch (view.getId()) {

            case R.id.theoryBtn:
                // Any row returned for this paper and candidate means a theory paper is scheduled.
                // The cursor is closed on both paths.
                cursor = db.getQuestion(qpid, candidateID);
                if (cursor.moveToNext()) {
                    //if  start image or identity image is not present
                    if (db.getTheoryIdentityImage(candidateID).equalsIgnoreCase("null") | db.getTheoryStartImage(candidateID) == null) {


                        // The prefix marks the capture as theory; ShowDialog and onActivityResult
                        // branch on whether filename contains "theory" or "practical".
                        filename = "Image-theory-";
                        ShowDialog();

                    } else {
                        // Both images are stored, so the theory test starts with an empty
                        // "context" extra, unlike the practical run through TheoryActivity.
                        Intent mainIntent = new Intent(getApplicationContext(), TheoryActivity.class);
                        mainIntent.putExtra("candidate", candidateID);
                        mainIntent.putExtra("bid", bid);
                        mainIntent.putExtra("context", "");
                        IntermediateActivity.this.startActivity(mainIntent);
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "Theory paper is not scheduled for the candidate", Toast.LENGTH_LONG).show();
                }
                cursor.close();
                break;

            case R.id.pracBtn:
                // The "MCQ" practical type uses its own question query. Every other value,
                // including null, uses the regular practical query.
                if (type != null && type.equalsIgnoreCase("MCQ")) {
                    cursor = db.getPracMCQQuestion(candidateID);
                } else {
                    cursor = db.GetPracQuestion(candidateID);
                }

                String paraType = AppUtils.getValue(IntermediateActivity.this, "practicalType");
                if (cursor.moveToNext()) {
                    //if start image or identity image is not present
                    if (db.getPracticalStartImage(candidateID) == null || db.getPracticalStartImage(candidateID).equalsIgnoreCase("null")) {
                        // The missing start image is checked first, so the candidate photo is
                        // requested before the identity card.
                        filename = "Image-practical-";
                        ShowDialog();

                    } else if (db.getPracticalIdentityImage(candidateID).equalsIgnoreCase("null")) {
                        // The start image exists but the identity image is stored as the text
                        // "null", so ShowDialog offers the identity card.
                        filename = "Image-practical-";
                        ShowDialog();

                    } else {
                        // The preference is read again here. "Normal" goes to PracticalActivity;
                        // any other value runs the practical inside TheoryActivity with context
                        // "practical".
                        String tt = AppUtils.getValue(IntermediateActivity.this, "practicalType");
                        Log.e("typeeeeee", tt);
                        if (tt.equalsIgnoreCase("Normal")) {
                            Intent mainIntent1 = new Intent(getApplicationContext(), PracticalActivity.class);
                            mainIntent1.putExtra("candidate", candidateID);
                            mainIntent1.putExtra("bid", bid);
                            IntermediateActivity.this.startActivity(mainIntent1);
                        } else {
                            Intent mainIntent11 = new Intent(getApplicationContext(), TheoryActivity.class);
                            mainIntent11.putExtra("candidate", candidateID);
                            mainIntent11.putExtra("bid", bid);
                            mainIntent11.putExtra("context", "practical");
                            IntermediateActivity.this.startActivity(mainIntent11);
                        }
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "Practical paper is not scheduled for the candidate", Toast.LENGTH_LONG).show();
                }
                cursor.close();
                break;
        }


    }

    /**
     * Builds and shows a dialog whose positive button captures the first missing image for the
     * part named by filename, with the start image taking priority over the identity card. For
     * example, a practical whose start image is stored but whose identity is "null" gets an
     * "Identity card" button. If nothing is missing, only Cancel appears. Returns the shown
     * dialog.
     */
    public AlertDialog ShowDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Images Required.");
        builder.setMessage("Following image(s) are mandatory before starting assessment, select the option(s) to capture.")
                .setCancelable(true);

        // Here filename holds only the prefix; any name without "theory" takes the practical
        // branch.
        if (!filename.contains("theory")) {


            if (db.getPracticalStartImage(candidateID) == null || db.getPracticalStartImage(candidateID).equalsIgnoreCase("null")) {
                builder.setPositiveButton("Candidate Image", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        dialog.dismiss();

                        // Appends the kind, candidate, bid and current milliseconds, e.g.
                        // "Image-practical-startImage-C1-B2-123.jpg" for candidate C1 and bid B2.
                        // Request code 1 routes the camera's answer to onActivityResult.
                        filename = filename + "startImage-" + candidateID + "-" + bid + "-" + String.valueOf(System.currentTimeMillis()) + ".jpg";
                        Intent i = new Intent(getApplicationContext(), CameraActivity.class).putExtra("filename", filename).putExtra("caller", "IntermediateActivity");
                        startActivityForResult(i, 1);

                    }
                });


            } else {

                if (db.getPracticalIdentityImage(candidateID) == null || db.getPracticalIdentityImage(candidateID).equalsIgnoreCase("null")) {
                    builder.setPositiveButton("Identity card", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            dialog.dismiss();


                            filename = filename + "identity-" + candidateID + "-" + bid + "-" + String.valueOf(System.currentTimeMillis()) + ".jpg";
                            // Slashes become dashes so an id containing "/" does not add path
                            // segments to the file name.
                            filename = filename.replaceAll("/", "-");
                            Intent i = new Intent(getApplicationContext(), CameraActivity.class).putExtra("filename", filename).putExtra("caller", "IntermediateActivity");
                            startActivityForResult(i, 1);
                        }
                    });

                }

            }

        } else {

            // For theory, a missing start image is a null value, while a missing identity image is
            // the stored string "null".
            if (db.getTheoryStartImage(candidateID) == null) {
                builder.setPositiveButton("Candidate Image", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        dialog.dismiss();

                        filename = filename + "startImage-" + candidateID + "-" + bid + "-" + String.valueOf(System.currentTimeMillis()) + ".jpg";
                        Intent i = new Intent(getApplicationContext(), CameraActivity.class).putExtra("filename", filename).putExtra("caller", "IntermediateActivity");
                        startActivityForResult(i, 1);

                    }
                });


            } else if (db.getTheoryIdentityImage(candidateID).equalsIgnoreCase("null")) {
                builder.setPositiveButton("Identity card", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        dialog.dismiss();


                        filename = filename + "identity-" + candidateID + "-" + bid + "-" + String.valueOf(System.currentTimeMillis()) + ".jpg";
                        filename = filename.replaceAll("/", "-");
                        Intent i = new Intent(getApplicationContext(), CameraActivity.class).putExtra("filename", filename).putExtra("caller", "IntermediateActivity");
                        startActivityForResult(i, 1);
                    }
                });

            }

        }

        // Cancel only closes the dialog and stores nothing; the next button press resets filename
        // to its prefix.
        builder.setNeutralButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();

            }
        });


        // Returned so onActivityResult can keep it in the dialog field.
        AlertDialog alert = builder.create();
        alert.show();
        return alert;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Saves the four values that onCreate restores, so a recreated activity keeps its
        // candidate and part statuses.
        outState.putString("bid", bid);
        outState.putString("candidate", candidateID);
        outState.putString("pracStatus", pracStatus);
        outState.putString("theoryStatus", theryStatus);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Closes the dialog kept by onActivityResult if it is still on screen when the activity
        // resumes.
        if (dialog != null)
            if (dialog.isShowing())
                dialog.dismiss();

        // Same overlay check as onCreate, skipped once while onCreate's request is pending. The
        // flag is then cleared, so later resumes ask again.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            if (!Settings.canDrawOverlays(IntermediateActivity.this) && !overlayAsked) {

                Toast.makeText(this, "Please grant required permissions to continue", Toast.LENGTH_LONG).show();
                startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + getPackageName())), 1234);

            }
        overlayAsked = false;
        // Until a part is reported complete, each resume rereads the database flags, so a status
        // written while another activity ran disables its button.
        if (!assesmnetTaken) {
            if (theryStatus.equalsIgnoreCase("Y") || db.getTheoryStatus(candidateID)) {
                theoryBtn = findViewById(R.id.theoryBtn);
                theoryBtn.setBackgroundColor(Color.parseColor("#58ACFA"));
                theoryBtn.setClickable(false);
            } else {
                theoryBtn = findViewById(R.id.theoryBtn);
                theoryBtn.setOnClickListener(this);
            }

            if (pracStatus.equalsIgnoreCase("Y") || db.getPracticalStatus(candidateID)) {
                pracBtn = findViewById(R.id.pracBtn);
                pracBtn.setBackgroundColor(Color.parseColor("#58ACFA"));
                pracBtn.setClickable(false);
            } else {
                pracBtn = findViewById(R.id.pracBtn);
                pracBtn.setOnClickListener(this);
            }
        }
        // A new receiver is registered on each resume and removed in onPause, keeping every
        // registration paired with one unregister.
        batteryListner = new BatteryLevelListner();
        this.registerReceiver(batteryListner, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }


    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(batteryListner);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 1 with result code 1 is handled. filename then holds the full captured
        // name, and its "practical", "identity" and "startImage" substrings choose which image
        // column is updated.
        if ((requestCode == 1) && (resultCode == 1)) {

            if (filename.contains("practical")) {
                if (filename.contains("identity")) {
                    db.UpdatePracticalIdentityImage(filename, candidateID);

                } else if (filename.contains("startImage")) {
                    // After the start image is stored, the prefix is reset and the dialog is shown
                    // again so the identity card can be captured next.
                    db.UpdatePracticalStartImage(filename, candidateID);

                    filename = "Image-practical-";
                    ShowDialog();
                }

                // If the identity image is still null or "null", the dialog is shown again and
                // kept. With both images present and type "Normal", PracticalActivity starts; any
                // other case starts TheoryActivity with context "practical".
                if (db.getPracticalIdentityImage(candidateID) == null || db.getPracticalIdentityImage(candidateID).equalsIgnoreCase("null")) {
                    dialog = ShowDialog();
                } else if (!db.getPracticalIdentityImage(candidateID).equalsIgnoreCase("null") && db.getPracticalStartImage(candidateID) != null && type.equalsIgnoreCase("Normal")) {
                    Intent mainIntent1 = new Intent(getApplicationContext(), PracticalActivity.class);
                    mainIntent1.putExtra("candidate", candidateID);
                    mainIntent1.putExtra("bid", bid);
                    IntermediateActivity.this.startActivity(mainIntent1);
                } else {
                    Intent mainIntent11 = new Intent(getApplicationContext(), TheoryActivity.class);
                    mainIntent11.putExtra("candidate", candidateID);
                    mainIntent11.putExtra("bid", bid);
                    mainIntent11.putExtra("context", "practical");
                    IntermediateActivity.this.startActivity(mainIntent11);
                }
            } else {
                if (filename.contains("identity")) {
                    db.UpdateTheoryIdentityImage(filename, candidateID);

                } else if (filename.contains("startImage") && !filename.contains("identity")) {
                    db.UpdateTheoryStartImage(filename, candidateID);

                    filename = "Image-theory-";
                    ShowDialog();
                }


                // The theory test starts only when the identity image is not "null" and the start
                // image is non-null; otherwise the dialog shown above waits for the next capture.
                if (!db.getTheoryIdentityImage(candidateID).equalsIgnoreCase("null") && db.getTheoryStartImage(candidateID) != null) {
                    Intent mainIntent = new Intent(getApplicationContext(), TheoryActivity.class);
                    mainIntent.putExtra("candidate", candidateID);
                    mainIntent.putExtra("bid", bid);
                    mainIntent.putExtra("context", "");
                    IntermediateActivity.this.startActivity(mainIntent);
                }
            }


        }

    }

    @Override
    public void completed(boolean status, String part) {
        // A false status changes nothing. A true status disables the matching button and sets
        // assesmnetTaken; any part name other than "practical" is treated as theory.
        if (status) {
            assesmnetTaken = true;
            if (part.equalsIgnoreCase("practical")) {
                pracBtn.setBackgroundColor(Color.parseColor("#58ACFA"));
                pracBtn.setClickable(false);
            } else {
                theoryBtn.setBackgroundColor(Color.parseColor("#58ACFA"));
                theoryBtn.setClickable(false);
            }
        }
    }
}
