/*
 * Runs the practical assessment screen. It steps through a database cursor of practical questions
 * one at a time, showing each question's criteria with viva and observation mark fields. Entered
 * marks are checked against each criterion's maximum weightage and saved per option. In video
 * mode, onResume binds and starts a recording service, updateStatus learns the file name and
 * recording state from that service's broadcasts, and onPause or submitResponse releases it.
 * createView builds the question at the cursor's current row, the Next button advances the cursor
 * and rebuilds, and after the last question a camera screen's result marks the practical complete
 * and starts the upload.
 */
package com.zentera.assessment.ciiskills;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zentera.assessment.R;
import com.zentera.assessment.database.SqliteDbhelper;
import com.zentera.assessment.defaultresponse.PracticalResponse;
import com.zentera.assessment.miscellaneous.BatteryLevelListner;
import com.zentera.assessment.miscellaneous.VideoRecordService;
import com.zentera.assessment.upload.UploadService;
import com.zentera.assessment.utils.AppUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class PracticalActivity extends AppCompatActivity {

    /**
     * Parallel arrays indexed by an option's position in the current question; createView
     * reallocates all seven to the option count, so index i in each always refers to the same
     * option.
     */
    private EditText vivaMarks[], observationMarks[];
    private Button next;
    private String obtainedVivaMarks[],obtainedObservMarks[];
    private String vivamax[];
    private String observationmax[];
    private String optionid[];
    private String candidateid,qpid;
    private SqliteDbhelper db;
    /**
     * Question rows for the paper, with the current row being the question on screen; it stays
     * open across questions and is closed only after a successful submission in onActivityResult.
     */
    private Cursor cursor;
    private String qsnid;
    /**
     * 1-based number shown before the question text; createView treats number 1 specially when
     * handing file names to the recording service.
     */
    int questionIndex;
    private String startTime;
    /**
     * Set by getAllMarks to whether every enabled field holds a value; feedDb also clears it for
     * blank or -NA- fields after that check has already been made.
     */
    private Boolean allFilled;
    private Boolean videoEnabled;
    private ImageView videoStatus;
    /**
     * Video file name for the current question, or the literal string "null" when there is none;
     * createView resets it, onResume and updateStatus replace it, and feedDb stores it with the
     * marks.
     */
    private String filename;
    private String qsntype;
    /**
     * True while the recording service reports it is recording; it blocks both the video toggle
     * and leaving the question.
     */
    private Boolean recording;
    private VideoRecordService serviceBinder;
    /**
     * Whether bindService has been called without a matching unbindService; onPause,
     * submitResponse and onActivityResult check it so the service is unbound only once.
     */
    private Boolean bound;
    private String arc, bid;
    private PracticalResponse practicalResponse;
    private String imageFilename;
    BatteryLevelListner batteryListner;

    //Initialising the serviceConnection binder to start video recording
    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The connection arrives asynchronously after bindService in onResume, so
            // serviceBinder stays null until then, including during the first createView run from
            // onCreate.
            VideoRecordService.MyBinder binder = (VideoRecordService.MyBinder) service;
            serviceBinder = binder.getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            serviceBinder = null;
        }
    };
    /**
     * Registered only in video mode in onResume and unregistered in onPause; each broadcast
     * updates recording and filename.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateStatus(intent);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_practical);

        practicalResponse = new PracticalResponse(this.getApplicationContext());

        //setting the current time at the start of the activity.
        startTime = new SimpleDateFormat("yyyy-MM-dd  HH:mm:ss").format(new Date());

        bid = getIntent().getStringExtra("bid");
        candidateid = getIntent().getStringExtra("candidate");

        // Slashes are replaced so the name stays one path segment, e.g. candidate "A/1" and batch
        // "B" give Image-practical-A-1-B-<millis>.jpg.
        imageFilename = (("Image-practical-" + candidateid + "-" + bid + "-" + String.valueOf(System.currentTimeMillis()) + ".jpg").replaceAll("/","-"));

        db = SqliteDbhelper.getInstance(this.getApplicationContext());
        arc = db.getArc(candidateid);

        //getting the question paper id

        qpid = db.getqpid(candidateid);

        qsntype = db.getPracticalMode(candidateid);

        bound = false;

        cursor = db.getPracQuestions(qpid);
        // createView reads the cursor's current row, so it is placed on the first question before
        // the first view is built.
        cursor.moveToNext();

        questionIndex = 1;
        // The toggle starts on; createView only mirrors it in the icon, and the Next checks for
        // video mode do not depend on it.
        videoEnabled = true;

        createView(questionIndex);
    }

    public void createView(int questionNumber) {

        db.copyAppDbToDownloadFolder(this);

        //System garbage collection
        Runtime myRunTime = Runtime.getRuntime();
        myRunTime.gc();

        // Reset for each question so a value left from the previous question does not carry over.
        allFilled = true;

        LinearLayout main = (LinearLayout) findViewById(R.id.pracMain);
        TextView Question;
        LayoutInflater inflater = LayoutInflater.from(this);
        // qsnid is taken from the current row; onResume, feedDb and the per-option mark lookups
        // all key on it.
        qsnid = cursor.getString(cursor.getColumnIndex("questionid"));
        // Removes the previous question's views before the new one is inflated into the same
        // container.
        main.removeAllViews();
        View root = inflater.inflate(R.layout.practical_withoutvideo, main, false);
        Question = (TextView) root.findViewById(R.id.question);
        Question.setText(String.valueOf(questionNumber) + ") " + Html.fromHtml(cursor.getString(cursor.getColumnIndex("question"))));

        //VideoEnable and Disable
        videoStatus = (ImageView) root.findViewById(R.id.videoEnable);
        if (videoEnabled){
            videoStatus.setImageResource(R.drawable.ic_video_enable);
        } else {
            videoStatus.setImageResource(R.drawable.ic_video_disable);
        }
        //Enabling or Disabling the video on click
        videoStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The icon can only change state while nothing is being recorded.
                if (!recording) {
                    if (videoEnabled) {
                        videoEnabled = false;
                        videoStatus.setImageResource(R.drawable.ic_video_disable);
                    } else {
                        videoEnabled = true;
                        videoStatus.setImageResource(R.drawable.ic_video_enable);
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "Can't be disabled while recording", Toast.LENGTH_LONG).show();
                }

            }
        });

        //Hiding the video toggle when the practical has no video
        if(qsntype.equalsIgnoreCase("Withoutvideo")){
            // Compared ignoring case, so any casing of "Withoutvideo" hides the toggle.
            videoStatus.setVisibility(View.GONE);
        }

        Log.e("Practical Activity", "createView: " + qsntype);

        Cursor c = db.get_Practicaloptions(cursor.getString(cursor.getColumnIndex("questionid")),qpid);
        // Each array is sized to the option count, so a question with no options gives empty
        // arrays and all the Next checks pass without a loop iteration.
        vivaMarks = new EditText[c.getCount()];
        observationMarks = new EditText[c.getCount()];
        obtainedVivaMarks = new String[c.getCount()];
        obtainedObservMarks = new String[c.getCount()];
        vivamax = new String[c.getCount()];
        observationmax = new String[c.getCount()];
        optionid = new String[c.getCount()];

        LayoutInflater inf = LayoutInflater.from(this);
        LinearLayout optionLayout = (LinearLayout) root.findViewById(R.id.linearLayout1);
        int i = 0;
        while (c.moveToNext()) {
            View root2 = inf.inflate(R.layout.practical_question_layout, optionLayout, false);
            TextView pc = (TextView) root2.findViewById(R.id.pc);
            TextView vivamaxwgt = (TextView) root2.findViewById(R.id.vivamax);
            TextView oberserv_maxwt = (TextView) root2.findViewById(R.id.observationmax);
            optionid[i] = c.getString(c.getColumnIndex("optionid"));
            pc.setText(Html.fromHtml(c.getString(c.getColumnIndex("option"))));
            vivamax[i] = c.getString(c.getColumnIndex("vivaweightage"));
            vivamaxwgt.setText(vivamax[i]);
            observationmax[i] = c.getString(c.getColumnIndex("observationweightage"));
            oberserv_maxwt.setText(observationmax[i]);

            // Holds any marks already saved for this candidate, question and option, used to
            // prefill the fields.
            Cursor c2 = db.getOptionwisePracticalMarks(candidateid,qsnid,optionid[i]);

            //Setting the observation sction
            observationMarks[i] = (EditText) root2.findViewById(R.id.Observationmarks);
            observationMarks[i].setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
            // Only the exact string "0" marks a criterion without an observation part; such a
            // field is disabled and shows -NA-, which getAllMarks later reads as 0.
            if(observationmax[i].equalsIgnoreCase("0")){
                observationMarks[i].setText("-NA-");
                observationMarks[i].setEnabled(false);
                oberserv_maxwt.setText("NA");
            }else{
                if(c2.moveToNext()){
                    observationMarks[i].setText(c2.getString(c2.getColumnIndex("observationmarks")));
                }
            }

            // Moves back one row so the viva branch's moveToNext lands on the same first row: from
            // row 0 it returns to before-first, and from before-first it stays there.
            c2.moveToPrevious();

            vivaMarks[i] = (EditText) root2.findViewById(R.id.vivamarks);
            vivaMarks[i].setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
            if(vivamax[i].equalsIgnoreCase("0")){
                vivaMarks[i].setText("-NA-");
                vivaMarks[i].setEnabled(false);
                vivamaxwgt.setText("NA");
            }else{
                if(c2.moveToNext()){
                    vivaMarks[i].setText(c2.getString(c2.getColumnIndex("vivamarks")));
                }
            }
            // Reset for every option, so after the loop filename reflects only the last option's
            // stored row.
            filename = "null";
            if (qsntype.equalsIgnoreCase("video")) {
                c2.moveToPrevious();
                if (c2.moveToNext()) {
                    if (c2.isNull(c2.getColumnIndex("videofilename"))) {
                        // On the first question, onCreate calls this before onResume has bound the
                        // service, so serviceBinder is still null; onResume passes that question's
                        // file name as an intent extra instead.
                        if (questionNumber != 1) {
                            // New names follow candidate-batch-question-millis.mp4 with slashes
                            // turned into dashes, e.g. "C1-B2-Q3-1700.mp4".
                            String newFilename = (candidateid + "-" + bid + "-" + qsnid + "-" + String.valueOf(System.currentTimeMillis()) + ".mp4").replaceAll("/", "-");
                            serviceBinder.SetFilename(newFilename);
                        }
                    } else {
                        if (questionNumber != 1) {
                            filename = c2.getString(c2.getColumnIndex("videofilename"));
                            filename = c2.getString(c2.getColumnIndex("videofilename"));
                            serviceBinder.SetFilename(filename);
                        }
                    }
                } else {
                    if (questionNumber != 1) {
                        String newFilename = (candidateid + "-" + bid + "-" + qsnid + "-" + String.valueOf(System.currentTimeMillis()) + ".mp4").replaceAll("/", "-");
                        serviceBinder.SetFilename(newFilename);
                    }
                }

            }
            c2.close();
            optionLayout.addView(root2);

            i++;
        }
        c.close();

        next = (Button) root.findViewById(R.id.next);

        // Peeks one row ahead to detect the last question; when there is a next row it moves back
        // so the current row stays on this question.
        if (!cursor.moveToNext()) {
            next.setText("SUBMIT");
        } else {
            cursor.moveToPrevious();
        }
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only the exact strings "Video" and "WithoutVideo" match. Both videoEnabled
                // branches apply the same two checks, so a Video question needs a file name and a
                // stopped recording. When neither check breaks, control falls through into the
                // WithoutVideo case.
                switch (qsntype){
                    case "Video":
                        if(videoEnabled){
                            if(filename.equalsIgnoreCase("null")){
                                Toast.makeText(PracticalActivity.this, "Video is Mandatory", Toast.LENGTH_LONG).show();
                                break;
                            }else if(recording){
                                Toast.makeText(PracticalActivity.this, "Stop the video to continue", Toast.LENGTH_LONG).show();
                                break;
                            }
                        }else{
                            if(filename.equalsIgnoreCase("null")){
                                Toast.makeText(PracticalActivity.this, "Video is Mandatory", Toast.LENGTH_LONG).show();
                                break;
                            }else if(recording){
                                Toast.makeText(PracticalActivity.this, "Stop the video to continue", Toast.LENGTH_LONG).show();
                                break;
                            }
                        }
                    case "WithoutVideo":
                        // Reads the fields first so verifyMarks compares the values now on screen.
                        getAllMarks();
                        //This method will check the validity of the marks.
                        if (verifyMarks()) {
                            if (allFilled) {
                                feedDb();
                                // Advancing the cursor here is what moves createView to the next
                                // question; when no row is left, submission begins.
                                if (cursor.moveToNext()) {
                                    if (qsntype.equalsIgnoreCase("Video")) {
                                        if(serviceBinder != null){
                                            // Guarded because the binder may not have connected
                                            // yet.
                                            serviceBinder.resetTimer();
                                        }

                                    }
                                    questionIndex++;
                                    createView(questionIndex);
                                } else {
                                    submitResponse();
                                }

                            } else {
                                // Position -1 with an empty situation selects the confirm form of
                                // the dialog, whose OK saves the marks with blanks and whose
                                // Cancel leaves the user on the question.
                                DialogShow(-1, "", "Marks haven't been allotted for all the PCs, tap OK to fill the marks.");
                            }
                        }

                    }


            }
        });
        main.addView(root);
    }
    //Broadcast to catch the file name when video recording stops
    private void updateStatus(Intent intent){
        // Boolean.valueOf(String) gives true only for "true" in any case, so a missing extra
        // counts as not recording.
        recording = Boolean.valueOf(intent.getStringExtra("status"));
        filename = intent.getStringExtra("filename");
        Log.e("Checking Filename", "updateStatus: " + filename);
    }

    @Override
    public void onResume() {
        super.onResume();

        if (qsntype.equalsIgnoreCase("Video")) {
            recording = false;

            // Looks up the saved row for the current question so a question that already has a
            // video reuses its file name.
            Cursor c =  db.getall_marks_Practical(candidateid,qsnid);
            String fname = "";

            if(c.moveToNext()){
                if (c.isNull(c.getColumnIndex("videofilename"))) {
                    fname = (candidateid + "-" + bid + "-" + qsnid + "-" + String.valueOf(System.currentTimeMillis()) + ".mp4");
                } else {
                    // A stored literal "null" means no file, because feedDb writes filename as
                    // given and that field holds "null" when nothing was recorded.
                    if(!(c.getString(c.getColumnIndex("videofilename"))).equalsIgnoreCase("null")){
                        fname = c.getString(c.getColumnIndex("videofilename"));
                        filename = c.getString(c.getColumnIndex("videofilename"));
                    }else{
                        fname = (candidateid + "-" + bid + "-" + qsnid + "-" + String.valueOf(System.currentTimeMillis()) + ".mp4");
                    }
                }
            }else{
                fname = (candidateid + "-" + bid + "-" + qsnid + "-" + String.valueOf(System.currentTimeMillis()) + ".mp4");
            }

            String videoFilename = fname.replaceAll("/", "-");

            c.close();
            try {
                //Starting or Binding the video recording service
                Intent fileIntent = new Intent(PracticalActivity.this, VideoRecordService.class);
                fileIntent.putExtra("filename", videoFilename);
                Log.e("checking fname", "onResume: " + videoFilename);

                // Binding happens before the permission check, so the service is bound even on the
                // early-return path; that is why bound is set there too.
                bindService(fileIntent, mConnection, Context.BIND_AUTO_CREATE);

                // From API 23 on, drawing over other apps needs a user grant. Without it, the
                // service is not started, and neither receiver is registered before the return.
                // Coming back from the settings screen runs onResume again after onPause has
                // unbound.
                if (Build.VERSION.SDK_INT>= Build.VERSION_CODES.M){
                    if (!Settings.canDrawOverlays(this)) {
                        Toast.makeText(this, "Please grant required permissions to continue", Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                Uri.parse("package:" + getPackageName()));
                        startActivityForResult(intent, 1234);
                        // The service is bound already, so onPause must unbind it.
                        bound = true;
                        return;
                    }else{
                        startService(fileIntent);
                    }
                }else{
                    startService(fileIntent);
                }

            } catch (Exception e) {
                e.printStackTrace();
                Log.e("try ex",e.getMessage());
            }

            bound = true;

            // register BroadcastReceiver
            registerReceiver(broadcastReceiver, new IntentFilter(
                    "com.zentera.assessment.miscellaneous.VideoRecordService"));

        }

        // A new listener is registered on each resume, and onPause unregisters it.
        batteryListner = new BatteryLevelListner();
        registerReceiver(batteryListner, new IntentFilter(
                Intent.ACTION_BATTERY_CHANGED));

    }

    @Override
    protected void onPause() {
        super.onPause();

        if (qsntype.equalsIgnoreCase("Video")) {
            // The binder is unbound only if this instance bound it, avoiding the exception
            // unbindService throws for an unknown connection.
            if (bound) {
                // The binder is still null when the screen pauses before the connection arrives.
                if (serviceBinder != null)
                    serviceBinder.ReleaseCameraView();
                Intent fileIntent = new Intent(PracticalActivity.this, VideoRecordService.class);
                stopService(fileIntent);
                unbindService(mConnection);
                bound = false;
            }
            try {

                // Wrapped because the receiver is not registered when onResume returned early for
                // the overlay permission, and unregistering an unregistered receiver throws
                // IllegalArgumentException.
                unregisterReceiver(broadcastReceiver);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        try {

            unregisterReceiver(batteryListner);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        //Back navigation is disabled during the assessment
    }

    /**
     * Saves each option's marks, writing "-1" for blank or -NA- fields where getAllMarks used "0".
     * For example, viva blank and observation "4" store viva "-1" and observation "4".
     */
    private void feedDb() {

        for (int i = 0; i < vivamax.length; i++) {
            if(vivaMarks[i].getText().toString().equalsIgnoreCase("") || vivaMarks[i].getText().toString().equalsIgnoreCase("-NA-")){
                allFilled = false;
                obtainedVivaMarks[i] = "-1";
            }else{
                obtainedVivaMarks[i] = vivaMarks[i].getText().toString();
            }

            if(observationMarks[i].getText().toString().equalsIgnoreCase("") || observationMarks[i].getText().toString().equalsIgnoreCase("-NA-")){
                allFilled = false;
                obtainedObservMarks[i] = "-1";
            }else{
                obtainedObservMarks[i] = observationMarks[i].getText().toString();
            }

            // The question paper type id is looked up again for every option and saved with each
            // row, along with the current filename.
            db.AddPracticalmarks(candidateid,qsnid,optionid[i],obtainedObservMarks[i],obtainedVivaMarks[i],filename,db.get_qptypeid(candidateid));
        }

        // A video row is added only when a real file name is present, stamped with the activity's
        // start time.
        if(!filename.equalsIgnoreCase("null")) {
            db.addNewVideo(filename, "N", startTime, candidateid);
        }
    }
    /**
     * Reads every field into the obtained arrays, mapping blank or -NA- to "0". Only an enabled
     * field that is blank clears allFilled, so disabled -NA- criteria never block Next.
     */
    private void getAllMarks() {
        allFilled = true;
        for (int i = 0; i < obtainedVivaMarks.length; i++) {
            if(vivaMarks[i].getText().toString().equalsIgnoreCase("") || vivaMarks[i].getText().toString().equalsIgnoreCase("-NA-")){
                if (vivaMarks[i].isEnabled()){
                    allFilled = false;
                }
                obtainedVivaMarks[i] = "0";
            }else{
                obtainedVivaMarks[i] = vivaMarks[i].getText().toString();
            }

            if(observationMarks[i].getText().toString().equalsIgnoreCase("") || observationMarks[i].getText().toString().equalsIgnoreCase("-NA-")){
                if (observationMarks[i].isEnabled()){
                    allFilled = false;
                }
                obtainedObservMarks[i] = "0";
            }else{
                obtainedObservMarks[i] = observationMarks[i].getText().toString();
            }

        }
    }

    /**
     * Stops at the first option whose viva or observation mark exceeds its maximum and shows a
     * dialog that focuses that field. For example, maximum "5" and entry "7" fail because 7 > 5,
     * while a -NA- pair of max "0" and mark "0" passes.
     */
    private Boolean verifyMarks() {
        boolean flag = true;
        for (int i = 0; i < vivamax.length; i++) {
            if (markValue(obtainedVivaMarks[i]) > Float.parseFloat(vivamax[i])) {
                flag = false;
                DialogShow(i, "viva", "The marks allotted can't exceed the maximum weightage.");
                break;
            }else if (markValue(obtainedObservMarks[i]) > Float.parseFloat(observationmax[i])) {
                flag = false;
                DialogShow(i, "observation", "The marks allotted can't exceed the maximum weightage.");
                break;
            }

        }
        return flag;
    }

    //A mark that is no number, e.g. a lone ".", counts as above any maximum
    static float markValue(String mark) {
        try {
            return Float.parseFloat(mark);
        } catch (NumberFormatException e) {
            return Float.POSITIVE_INFINITY;
        }
    }

    /**
     * With position -1 and an empty situation it acts as a confirm dialog. With "viva" or
     * "observation" it reports an over-limit mark at the given option position.
     */
    private void DialogShow(final int position, final String situation, String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(PracticalActivity.this);
        builder.setTitle("Marks Allotment for this NOS!!!");
        builder.setMessage(msg);
        builder.setCancelable(false);
        builder.setPositiveButton("Ok",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Moves focus back to the offending field so the user can correct it.
                        if (situation.equalsIgnoreCase("viva") || situation.equalsIgnoreCase("observation")) {
                            if (situation.equalsIgnoreCase("viva")) {
                                vivaMarks[position].requestFocusFromTouch();
                            } else {
                                observationMarks[position].requestFocusFromTouch();
                            }
                        } else {
                            // In confirm mode, OK re-runs the limit check on the values read
                            // before the dialog and then saves them, with blanks stored as "-1" by
                            // feedDb.
                            if (verifyMarks()) {
                                feedDb();
                                if (cursor.moveToNext()) {
                                    questionIndex++;
                                    createView(questionIndex);
                                } else {
                                    //Extra steps to be followed to close the application
                                    submitResponse();
                                }
                            }

                        }
                        dialog.dismiss();
                    }
                });
        // Only the confirm form offers Cancel; limit errors can only be acknowledged.
        if (!(situation.equalsIgnoreCase("viva") || situation.equalsIgnoreCase("observation"))) {
            builder.setNegativeButton("Cancel",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
        }
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Stops and unbinds the recording service before opening the camera screen. The camera's reply
     * returns with request code 1, which onActivityResult handles.
     */
    public void submitResponse() {

            if (qsntype.equalsIgnoreCase("Video")) {
                if (bound) {
                    serviceBinder.ReleaseCameraView();
                    Intent fileIntent = new Intent(PracticalActivity.this, VideoRecordService.class);
                    stopService(fileIntent);
                    unbindService(mConnection);
                    bound = false;
                }
            }

        Log.e("fff", imageFilename);
        Intent i = new Intent(this.getApplicationContext(), CameraActivity.class).putExtra("filename", imageFilename).putExtra("caller", "PracticalActivity");
        startActivityForResult(i, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        // Result code 1 equals Activity.RESULT_FIRST_USER, not RESULT_OK (-1). Any other result,
        // such as a cancel or the overlay-permission request 1234, leaves the activity open
        // without marking completion.
        if ((requestCode == 1) && (resultCode == 1)){
            db.UpdatePracticalFilename(candidateid,imageFilename);
            practicalResponse.PracticalResponseData(candidateid, startTime);
            db.UpdatePracticalStatus(candidateid,"Y");
            db.updateLocalStatus(candidateid);
            if (AppUtils.isDeviceOnline(this)) {
                // A running upload service is stopped before being started again, so a new run
                // begins after the local status update.
                if (AppUtils.isMyServiceRunning(UploadService.class, this)) stopService(new Intent(this, UploadService.class));
                if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O){
                    // From API 26 on, a service started from here must be started as a foreground
                    // service.
                    ContextCompat.startForegroundService(this, new Intent(this, UploadService.class));
                }else {
                    startService(new Intent(this, UploadService.class));
                }
            } else {
                Toast.makeText(this, "You don't have internet connection.Please Upload all data Manually",Toast.LENGTH_SHORT).show();
            }
            Toast.makeText(getApplicationContext(), "All of your responses have been submitted",Toast.LENGTH_LONG).show();
            cursor.close();
            // The service is normally unbound already by submitResponse; this covers the case
            // where it is still bound.
            if (bound) {
                Intent fileIntent = new Intent(PracticalActivity.this, VideoRecordService.class);
                stopService(fileIntent);
                unbindService(mConnection);
                bound = false;
            }
            AppUtils.getAssesmentCompletion().completed(true, "practical");
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Reads the saved video's duration in milliseconds and truncates it to whole seconds,
     * returning true only from 60 seconds up. For example, "59999" gives 59 and returns false,
     * while "60000" gives 60 and returns true.
     */
    private boolean checkVideoDuration() {
        String responseFolderName = db.getResponseFoldername();
        String filepath = Environment.getExternalStorageDirectory().getPath() + getResources().getString(R.string.sdcardpath) +responseFolderName + "/" + filename;
        long timeInSeconds = 0;
        Log.e("SampleOrg Portal", "checkVideoDuration: " + filepath );
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(filepath);
        String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        Log.e("sampleorg", "checkVideoDuration: " + time );
        Number number = Long.parseLong(time);
        timeInSeconds = TimeUnit.MILLISECONDS.toSeconds(number.longValue());
        try {
            retriever.release();
        } catch (java.io.IOException e) {
            e.printStackTrace();
        }
        Log.e("SampleOrg Portal", "checkVideoDuration: " + timeInSeconds);
        if (timeInSeconds<60){
            return false;
        } else {
            return true;
        }
    }

}
