/*
 * An Android screen for scoring one practical question for a group of candidates. It reads the
 * question and its options from the SQLite helper and builds a grid of mark fields, one row per
 * option and one column per candidate id in the "group" extra, prefilled with stored marks. When
 * the first candidate's practical mode is "Video", a camera preview and a record button drive a
 * MediaRecorder, and a video must exist before submitting. Submitting copies the fields into
 * marksObtained, checks them against each option's weightage, and the Submit task then writes
 * marks and the video record off the main thread and closes the screen. The options query runs
 * again in createView, the confirm dialog, verifyMarks and feedDb, so row i of every array depends
 * on it returning the same rows in the same order each time.
 */
package com.zentera.assessment.ciiskills;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zentera.assessment.R;
import com.zentera.assessment.database.SqliteDbhelper;
import com.zentera.assessment.miscellaneous.MyCameraSurfaceView;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Practical2Phase2Activity extends AppCompatActivity {
    private SqliteDbhelper db;
    private Cursor cursor;
    private TextView question;
    /**
     * group holds candidate ids from the intent, and group[0] alone decides the question mode and
     * the stored video filename; optionid and weightage are filled by createView, one entry per
     * option row, in query order.
     */
    private String[] group, optionid, weightage;
    private String qpid, qsnid, qsntype;
    /**
     * Indexed [option row][candidate column], the same shape as marksObtained, so both can be
     * walked with the same i and j.
     */
    private EditText[][] marks;
    private RelativeLayout paramsLayout;
    private ProgressDialog pDialog;
    private MyCameraSurfaceView myCameraSurfaceView;
    private MediaRecorder mediaRecorder;
    private FrameLayout cameraPreview;
    private ImageView recordBtn, recordingStatus;
    private boolean recording;
    private Camera myCamera;
    /**
     * Filled only in the confirm dialog's OK handler, before verifyMarks and feedDb read it.
     */
    private String[][] marksObtained;
    /**
     * Taken once when the screen opens and stored with the video record by feedDb.
     */
    private String startTime;
    /**
     * The text "null" means no video yet; the first press of record replaces it with a generated
     * name, and the submit check and feedDb branch on it.
     */
    private String filename;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_practical_phase2);
        db = SqliteDbhelper.getInstance(getApplicationContext());
        group = getIntent().getStringArrayExtra("group");
        qpid = getIntent().getStringExtra("qpid");
        qsnid = getIntent().getStringExtra("qsnid");
        // The mode stored for the first candidate sets the mode of the whole screen.
        qsntype = db.getPracticalMode(group[0]);

        startTime = new SimpleDateFormat("yyyy-MM-dd  HH:mm:ss").format(new Date());
        // A name found here means a video already exists, so pressing record asks before recording
        // again.
        filename = db.getSpecificVideoFilename(group[0], qsnid);
        Log.e("filename----->>", filename);

        cameraPreview = (FrameLayout) findViewById(R.id.cameraPreview);
        recordBtn = (ImageView) findViewById(R.id.record);
        recordingStatus = (ImageView) findViewById(R.id.recording);
        if (qsntype.equalsIgnoreCase("Video")) {
            recordingStatus.setVisibility(View.GONE);
            myCamera = getCameraInstance();
            if (myCamera == null) {
                Toast.makeText(getApplicationContext(), "Failed to start Camera", Toast.LENGTH_LONG).show();
            }
            // The surface view shows the preview; prepareMediaRecorder later hands its holder's
            // surface to the recorder as the preview display.
            myCameraSurfaceView = new MyCameraSurfaceView(getApplicationContext(), myCamera);
            cameraPreview.addView(myCameraSurfaceView);
            recordBtn.setOnClickListener(myButtonOnClickListener);
        } else {
            cameraPreview.setVisibility(View.GONE);
            recordBtn.setVisibility(View.GONE);
            recordingStatus.setVisibility(View.GONE);
        }
        // Runs after the camera setup and fills paramsLayout with the question text, option rows
        // and mark fields.
        createView();
        Button b = (Button) findViewById(R.id.submit);
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (qsntype.equalsIgnoreCase("Video")) {
                    // filename changes from "null" as soon as a recording starts, so a recording
                    // started on this screen, or one stored earlier, passes this check.
                    if (filename.equalsIgnoreCase("null")) {
                        Toast.makeText(getApplicationContext(), "Video is mandatory for this question", Toast.LENGTH_LONG).show();
                    } else {
                        showDialog();
                    }
                } else {
                    showDialog();
                }

            }

        });
    }

    /**
     * Only the OK button reads the fields; Cancel leaves everything as typed so the marks can be
     * edited and submitted again.
     */
    private void showDialog() {
        AlertDialog.Builder builder1 = new AlertDialog.Builder(Practical2Phase2Activity.this);
        builder1.setTitle("Saving marks for question id- " + qsnid + "!!!");
        builder1.setMessage("Tap OK to save the marks alloted or CANCEL to re-enter.").setCancelable(false)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        int i = 0, j = 0;
                        // Queried again only for its row count and order, which must match
                        // createView so marks[i] lines up with the right option.
                        cursor = db.get_Practicaloptions(qsnid, qpid);
                        marksObtained = new String[cursor.getCount()][group.length];
                        while (cursor.moveToNext()) {
                            for (j = 0; j < group.length; j++) {
                                // A blank or space-only field is saved as "0"; any other text is
                                // kept as typed, without trimming, e.g. " 4" stays " 4".
                                if (marks[i][j].getText().toString().trim().equalsIgnoreCase("")) {
                                    marksObtained[i][j] = "0";
                                } else {
                                    marksObtained[i][j] = marks[i][j].getText().toString();
                                }
                            }
                            i++;
                        }
                        cursor.close();
                        // On failure verifyMarks has already shown its own alert, so nothing is
                        // saved and the screen stays open.
                        if (verifyMarks()) {
                            new Submit().execute();
                        }
                        dialog.dismiss();
                    }
                }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        AlertDialog alert11 = builder1.create();
        alert11.show();
    }

    /**
     * Builds the grid by reading the question first, then each option row, then one mark field per
     * candidate in that row.
     */
    public void createView() {
        {
            question = (TextView) findViewById(R.id.question);
            cursor = db.GetPracQuestion(qpid, qsnid);
            cursor.moveToNext();
            question.setText(Html.fromHtml(cursor.getString(cursor.getColumnIndex("question"))));
            question.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17.0f);
            paramsLayout = (RelativeLayout) findViewById(R.id.paramsLayout);
            LayoutInflater inflater = LayoutInflater.from(Practical2Phase2Activity.this);
            // Option row views get ids 1, 2, 3… from i, and mark fields get ids from 100 upward,
            // counting on across rows: with 3 candidates, row 1 holds 100 to 102 and row 2 holds
            // 103 to 105.
            int id = 100, i = 1;
            cursor.close();
            cursor = db.get_Practicaloptions(qsnid, qpid);
            optionid = new String[cursor.getCount()];
            weightage = new String[cursor.getCount()];
            int k = 0;
            marks = new EditText[cursor.getCount()][group.length];
            while (cursor.moveToNext()) {
                View view = inflater.inflate(R.layout.parameters, paramsLayout, false);
                // The first row is pinned to the parent's left edge; every later row is placed
                // below row i-1 and takes its left and right edges.
                if (i == 1) {
                    RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                    param.setMargins(10, 60, 0, 0);
                    param.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
                    view.setLayoutParams(param);
                    ((TextView) view.findViewById(R.id.parameters)).setText(i + ")" + " " + Html.fromHtml(cursor.getString(cursor.getColumnIndex("option"))));
                    // Captured here because verifyMarks and feedDb read optionid and weightage by
                    // row index and never read the views.
                    optionid[i - 1] = cursor.getString(cursor.getColumnIndex("optionid"));
                    ((TextView) view.findViewById(R.id.maxMarks)).setText(cursor.getString(cursor.getColumnIndex("weightage")));
                    weightage[i - 1] = cursor.getString(cursor.getColumnIndex("weightage"));
                    view.setId(i);
                } else {
                    RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                    param.setMargins(0, 40, 0, 0);
                    param.addRule(RelativeLayout.ALIGN_LEFT, i - 1);
                    param.addRule(RelativeLayout.ALIGN_RIGHT, i - 1);
                    param.addRule(RelativeLayout.BELOW, i - 1);
                    view.setLayoutParams(param);
                    ((TextView) view.findViewById(R.id.parameters)).setText(i + ")" + " " + Html.fromHtml(cursor.getString(cursor.getColumnIndex("option"))));
                    optionid[i - 1] = cursor.getString(cursor.getColumnIndex("optionid"));
                    ((TextView) view.findViewById(R.id.maxMarks)).setText(cursor.getString(cursor.getColumnIndex("weightage")));
                    weightage[i - 1] = cursor.getString(cursor.getColumnIndex("weightage"));
                    view.setId(i);
                }

                paramsLayout.addView(view);
                // k counts candidates from 0 again in each row, while id keeps counting up across
                // rows.
                k = 0;
                while (k < group.length) {
                    view = inflater.inflate(R.layout.edittext, paramsLayout, false);
                    RelativeLayout.LayoutParams params1 = null;
                    // One user lookup per field; the name is cut to its first 10 characters for
                    // the hint, e.g. a 14-letter name shows only 10.
                    Cursor thisCursor = db.getUser(group[k]);
                    thisCursor.moveToNext();
                    String name = thisCursor.getString(thisCursor.getColumnIndex("candidatename"));
                    thisCursor.close();
                    // The first field sits right of its option row view (id i); each later field
                    // sits right of the field made just before it (id - 1), so the row reads left
                    // to right in group order.
                    if (k == 0) {
                        params1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        params1.setMargins(50, 0, 10, 0);
                        params1.addRule(RelativeLayout.RIGHT_OF, i);
                        params1.addRule(RelativeLayout.ALIGN_TOP, i);
                        marks[i - 1][k] = ((EditText) view.findViewById(R.id.marksEditText));
                        marks[i - 1][k].setHint(name.substring(0, Math.min(name.length(), 10)));
                        // Stored marks are written back into the field unless the helper returns
                        // the text "null", so an earlier score reopens for editing.
                        if (!db.getSpecificPracticalMarks(group[k], qsnid, optionid[i - 1]).equalsIgnoreCase("null"))
                            marks[i - 1][k].setText(db.getSpecificPracticalMarks(group[k], qsnid, optionid[i - 1]));
                        marks[i - 1][k].setVisibility(View.VISIBLE);
                        view.setLayoutParams(params1);
                        view.setId(id);
                    } else {
                        params1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        params1.setMargins(20, 0, 10, 0);
                        params1.addRule(RelativeLayout.RIGHT_OF, id - 1);
                        params1.addRule(RelativeLayout.ALIGN_TOP, id - 1);
                        marks[i - 1][k] = ((EditText) view.findViewById(R.id.marksEditText));
                        marks[i - 1][k].setHint(name.substring(0, Math.min(name.length(), 10)));
                        if (!db.getSpecificPracticalMarks(group[k], qsnid, optionid[i - 1]).equalsIgnoreCase("null"))
                            marks[i - 1][k].setText(db.getSpecificPracticalMarks(group[k], qsnid, optionid[i - 1]));
                        marks[i - 1][k].setVisibility(View.VISIBLE);
                        view.setLayoutParams(params1);
                        view.setId(id);
                    }
                    view.setVisibility(View.VISIBLE);
                    paramsLayout.addView(view);

                    // candidate name headings above the first row of mark fields
                    if (i == 1) {
                        TextView textView = new TextView(getApplicationContext());
                        textView.setTextColor(getResources().getColor(R.color.actionBarGreen));
                        textView.setText(name.substring(0, Math.min(name.length(), 10)));
                        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17.0f);
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        params.setMargins(0, 0, 0, 5);
                        // A heading is added only in the first row, sitting above that row's
                        // field, so each candidate's name titles its column of fields.
                        params.addRule(RelativeLayout.ALIGN_LEFT, id);
                        params.addRule(RelativeLayout.ABOVE, id);
                        textView.setLayoutParams(params);
                        textView.setVisibility(View.VISIBLE);
                        paramsLayout.addView(textView);
                    }
                    // Advancing id here keeps it in step with the field just added, which the next
                    // field and the headings refer to through id - 1 and id.
                    id++;
                    k++;
                }
                i++;
            }
            cursor.close();
            // Asks for a new layout pass so the rule-based positions of all added views are
            // applied.
            paramsLayout.requestLayout();
        }
    }

    /**
     * Runs on the Submit task's background thread and writes one mark per option and candidate,
     * using the same row order as marksObtained.
     */
    private void feedDb() {
        int i = 0, j = 0;
        cursor = db.get_Practicaloptions(qsnid, qpid);
        while (cursor.moveToNext()) {
            for (j = 0; j < group.length; j++) {
                // Every candidate's mark is stored with the same video filename and with that
                // candidate's own qptype id.
                db.AddSpecificPracticalmarks(group[j], qsnid, optionid[i], marksObtained[i][j], filename, db.get_qptypeid(group[j]));
            }
            i++;
        }
        cursor.close();
        // A video row is added only when a recording exists, with the "N" flag and the time the
        // screen opened.
        if (!filename.equalsIgnoreCase("null")) {
            db.addNewVideo(filename, "N", startTime, "");
        }
    }

    /**
     * The progress dialog cannot be cancelled, which blocks input while the marks are written; the
     * screen closes once writing ends.
     */
    class Submit extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(Practical2Phase2Activity.this);
            pDialog.setMessage("Submitting the responses");
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Runs the database writes off the main thread, reading the marksObtained built before
            // execute() was called.
            feedDb();
            return null;
        }

        protected void onPostExecute(Void res) {
            super.onPostExecute(res);
            pDialog.cancel();
            finish();
        }
    }

    /**
     * Walks the options in query order and compares each candidate's mark with that row's
     * weightage, returning true only when every mark passes.
     */
    private Boolean verifyMarks() {
        Boolean status = true;
        int i = 0, j = 0;
        cursor = db.get_Practicaloptions(qsnid, qpid);

        while (cursor.moveToNext()) {
            for (j = 0; j < group.length; j++) {
                // A mark equal to the weightage is accepted; only a larger one fails, e.g. 5.5
                // against 5, and so does one that is no number, e.g. a lone ".". Checking stops at
                // the first failure and focuses that field.
                if (PracticalActivity.markValue(marksObtained[i][j]) > Float.parseFloat(weightage[i])) {
                    // Final copies let the alert's button listener focus the field that failed.
                    final int finalI = i;
                    final int finalJ = j;
                    AlertDialog.Builder builder1 = new AlertDialog.Builder(Practical2Phase2Activity.this);
                    builder1.setTitle("Marks Allotment for " + qsnid + "!!!");
                    builder1.setMessage("The marks alloted can't exceed the maximum weightage.").setCancelable(false)
                            .setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    marks[finalI][finalJ].requestFocusFromTouch();
                                    dialog.dismiss();
                                }
                            });
                    AlertDialog alert11 = builder1.create();
                    alert11.show();
                    status = false;
                    // The cursor is closed here as well because this early return skips the close
                    // at the end.
                    cursor.close();
                    return status;
                }
            }
            i++;
        }
        cursor.close();
        return status;
    }

    /**
     * Camera.open() opens the first back-facing camera; any exception, such as the camera being in
     * use, gives null instead.
     */
    private Camera getCameraInstance() {
        Camera c = null;
        try {
            c = Camera.open();
        } catch (Exception e) {
        }
        return c;
    }

    /**
     * One button toggles recording: while recording it stops and releases; otherwise it starts a
     * new recording, asking first if a video already exists.
     */
    View.OnClickListener myButtonOnClickListener = new View.OnClickListener() {

        public void onClick(View v) {
            // Whether stop() succeeds or throws IllegalStateException, the recorder is released,
            // so the next press starts from a clean recorder.
            if (recording) {
                // stop recording and release camera
                try {
                    try {
                        mediaRecorder.stop();  // stop the recording
                        releaseMediaRecorder();
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                        releaseMediaRecorder();
                    }
                    recordingStatus.setVisibility(View.INVISIBLE);
                    recordingStatus.clearAnimation();
                    recordBtn.setImageResource(R.drawable.record);
                    recording = false;
                    // The camera is let go after stopping; the next recording opens it again
                    // inside prepareMediaRecorder.
                    releaseCamera();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    // First recording: the name is the question id, a dash and the current millis,
                    // e.g. qsnid "12" at 1700000000000 gives "12-1700000000000.mp4".
                    if (filename.equalsIgnoreCase("null")) {
                        // The preview's camera is released first because prepareMediaRecorder
                        // opens it again, and opening fails while it is still held.
                        releaseCamera();
                        filename = qsnid + "-" + String.valueOf(System.currentTimeMillis()) + ".mp4";
                        if (!prepareMediaRecorder()) {
                            Toast.makeText(Practical2Phase2Activity.this, "Failed to prepare for MediaRecorder!!!", Toast.LENGTH_SHORT).show();
                            // If setup fails the screen closes, so no marks are saved.
                            finish();
                            return;
                        }
                        Log.e("Camera------>", "working");
                        mediaRecorder.start();
                        Log.e("Camera------>", "working after");
                        recording = true;
                        recordingStatus.setVisibility(View.VISIBLE);
                        recordBtn.setImageResource(R.drawable.stop);
                        Animation blink = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.recording_blink);
                        recordingStatus.startAnimation(blink);
                    } else {
                        // Recording again keeps the stored filename instead of making a new one,
                        // so the saved marks and video row keep pointing at the same name.
                        AlertDialog.Builder builder1 = new AlertDialog.Builder(Practical2Phase2Activity.this);
                        builder1.setTitle("Response video has already been recorded");
                        builder1.setMessage("Click yes to record new video ").setCancelable(false)
                                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        releaseCamera();
                                        if (!prepareMediaRecorder()) {
                                            Toast.makeText(getApplicationContext(), "Failed to prepare MediaRecorder!!!", Toast.LENGTH_SHORT).show();
                                            finish();
                                            return;
                                        }
                                        mediaRecorder.start();
                                        recording = true;
                                        recordingStatus.setVisibility(View.VISIBLE);
                                        recordBtn.setImageResource(R.drawable.stop);
                                        Animation blink = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.recording_blink);
                                        recordingStatus.startAnimation(blink);
                                    }
                                }).setNegativeButton("No", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                            }
                        });
                        AlertDialog alert11 = builder1.create();
                        alert11.show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Opens the camera, sets up a recorder for an MPEG-4 file in the response folder and prepares
     * it; on false the caller shows a toast and closes the screen.
     */
    @SuppressLint("SdCardPath")
    private boolean prepareMediaRecorder() {
        myCamera = getCameraInstance();
        // No camera (held by another app or failing): nothing can be recorded.
        if (myCamera == null)
            return false;
        mediaRecorder = new MediaRecorder();
        // Unlocking lets MediaRecorder use the camera; releaseMediaRecorder locks it again
        // afterwards.
        myCamera.unlock();
        mediaRecorder.setCamera(myCamera);
        // MediaRecorder needs this order: sources, then output format, then encoders, and the
        // output file before prepare().
        mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        // The video goes into the response folder, where the upload looks for it. When no photo
        // has named the folder yet, it is named here as CameraActivity names it.
        String foldername = db.getResponseFoldername();
        if (foldername.equalsIgnoreCase("null")) {
            Cursor c1 = db.getDistinctBatch();
            c1.moveToFirst();
            foldername = c1.getString(c1.getColumnIndex("bid"));
            while (c1.moveToNext())
                foldername += "-" + c1.getString(c1.getColumnIndex("bid"));
            c1.close();
            // With batches "B1" and "B2" the folder name becomes
            // "B1-B2-<day>-<month>-<year>-<millis>", and it is saved so later recordings reuse it.
            foldername += "-" + new SimpleDateFormat("dd-MM-yyyy").format(new Date()) + "-" + System.currentTimeMillis();
            db.updateReponseFoldername(foldername);
        }
        File myDir = new File(Environment.getExternalStorageDirectory().getPath() + getResources().getString(R.string.sdcardpath) + foldername);
        // mkdirs also creates any missing parent folders on the way.
        if (!myDir.exists())
            myDir.mkdirs();
        // Only the file written to storage has slashes turned into dashes; the filename field and
        // the database keep the unchanged name. For example, qsnid "A/1" records to
        // "A-1-<millis>.mp4" in the response folder.
        String outputFilename = filename.replaceAll("/", "-");
        mediaRecorder.setOutputFile(myDir.getPath() + "/" + outputFilename);
        // Recording shows its preview on the same surface the screen already displays.
        mediaRecorder.setPreviewDisplay(myCameraSurfaceView.getHolder().getSurface());
        try {
            // If prepare fails the recorder is released and false is returned, so start() is never
            // called on it.
            mediaRecorder.prepare();
        } catch (IllegalStateException e) {
            releaseMediaRecorder();
            return false;
        } catch (IOException e) {
            releaseMediaRecorder();
            return false;
        }
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // when on Pause, release camera in order to be used from other applications
        releaseMediaRecorder();
        releaseCamera();
    }

    /**
     * reset then release frees the recorder; setting it to null makes a second call do nothing.
     */
    private void releaseMediaRecorder() {
        if (mediaRecorder != null) {
            mediaRecorder.reset();   // clear recorder configuration
            mediaRecorder.release(); // release the recorder object
            mediaRecorder = null;
            myCamera.lock();           // lock camera for later use
        }
    }

    /**
     * Setting myCamera to null makes later calls, such as one from onPause after a stop, do
     * nothing.
     */
    private void releaseCamera() {
        if (myCamera != null) {
            myCamera.release();        // release the camera for other applications
            myCamera = null;
        }
    }

    @Override
    public void onBackPressed() {
        return;
    }



}
