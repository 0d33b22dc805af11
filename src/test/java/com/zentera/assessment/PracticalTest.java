/*
 * Drives the practical flows under Robolectric: the single-candidate PracticalActivity with its
 * floating video overlay, the group flow through Practical2Activity and Practical2Phase2Activity,
 * and the battery warnings on IntermediateActivity. Before each test the 1001 schedule is parsed
 * into a new database, giving candidates 100101 and 100102 with practical questions 201 and 202.
 * The tests type marks, click buttons and dialog buttons, record through the overlay or the
 * phase-2 screen, and answer the CameraActivity request with an image row. They then read the
 * marks back from the response XML and check it against the compressed response file. Helpers bind
 * and start VideoRecordService by hand and pass battery intents straight to the registered
 * receiver.
 */
package com.zentera.assessment;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaRecorder;
import android.os.AsyncTask;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.zentera.assessment.ciiskills.CameraActivity;
import com.zentera.assessment.ciiskills.CandidateListView;
import com.zentera.assessment.ciiskills.HomeActivity;
import com.zentera.assessment.ciiskills.IntermediateActivity;
import com.zentera.assessment.ciiskills.Practical2Activity;
import com.zentera.assessment.ciiskills.Practical2Phase2Activity;
import com.zentera.assessment.ciiskills.PracticalActivity;
import com.zentera.assessment.database.SqliteDbhelper;
import com.zentera.assessment.miscellaneous.ParseFromStorage;
import com.zentera.assessment.miscellaneous.ReadFromStorage;
import com.zentera.assessment.miscellaneous.VideoRecordService;
import com.zentera.assessment.parserclass.XMLParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The practical with marks and video, the group practical, the low battery warning. */
@RunWith(RobolectricTestRunner.class)
public class PracticalTest {
    /**
     * The test application, used by the helpers for services, broadcasts, resources and the window
     * manager.
     */
    private Application app;
    private SqliteDbhelper db;

    @Before
    public void loadSchedule() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Grants the draw-over-other-apps permission, so the service can add its floating preview
        // window.
        ShadowSettings.setCanDrawOverlays(true);
        // Drops the previous test's helper, so the parse below writes into a new database for this
        // application.
        ReflectionHelpers.setStaticField(SqliteDbhelper.class, "instance", null);
        Stub.start();
        // HomeActivity serves only as the parse task's context; the file is the same schedule
        // DatabaseTest reads back.
        ParseFromStorage load = new ParseFromStorage(Robolectric.setupActivity(HomeActivity.class), "stubs/schedules/1001.xml");
        load.execute();
        Stub.waitFor(() -> load.getStatus() == AsyncTask.Status.FINISHED);
        // Taken after the load; it is the singleton that the parse task created and filled.
        db = SqliteDbhelper.getInstance(app);
    }

    @Test
    public void practicalWithMarksAndVideo() throws Exception {
        IntermediateActivity candidate = candidate().get();
        // The practical button leads through two steps of a dialog followed by a photo request
        // before PracticalActivity is started.
        candidate.findViewById(R.id.pracBtn).performClick();
        clickPositive();
        photo(candidate);
        clickPositive();
        photo(candidate);
        // The activity the candidate screen started is built here with its VideoRecordService in
        // place.
        PracticalActivity practical = practical(shadowOf(candidate).getNextStartedActivity());

        assertEquals("1) Drill a 6 mm hole in the given plate.", text(practical.findViewById(R.id.question)));
        // Question 1 has two parameters; values go as observation then viva for each parameter.
        marks(practical, "6", "5", "6", "4");
        practical.findViewById(R.id.next).performClick();
        // The marks are filled but no video exists, and the refusal names the video, so the video
        // check comes before the marks check.
        assertEquals("Video is Mandatory", ShadowToast.getTextOfLatestToast());
        record();
        practical.findViewById(R.id.next).performClick();
        // After recording, observation 6 on the first parameter is above its weightage of 5 and is
        // refused.
        assertEquals("The marks allotted can't exceed the maximum weightage.", message());
        // A lone dot is not a number and gets the same refusal as an overweight mark.
        marks(practical, ".", "5", "6", "4");
        practical.findViewById(R.id.next).performClick();
        assertEquals("The marks allotted can't exceed the maximum weightage.", message());
        // 5 and 5 equal the first parameter's weightages and pass; the second parameter's 6 and 4
        // also pass, so its limits are at least those.
        marks(practical, "5", "5", "6", "4");
        practical.findViewById(R.id.next).performClick();
        assertTrue(text(practical.findViewById(R.id.question)).startsWith("2) Cut the pipe"));
        // Question 2 accepts decimal marks such as 2.5.
        marks(practical, "3", "2", "2.5", "1");
        record();
        practical.findViewById(R.id.next).performClick();
        // Finishing the last question asks for a closing photo, and its name must appear in the
        // response.
        String photo = photo(practical);

        assertTrue(practical.isFinishing());
        assertTrue(db.getPracticalStatus("100101"));
        // Once the practical is done, the candidate screen's practical button can no longer be
        // clicked.
        assertFalse(candidate.findViewById(R.id.pracBtn).isClickable());
        List<String> videos = videoRows();
        // One video row per question, both for the first candidate and still at status N, waiting
        // for upload.
        assertEquals(2, videos.size());
        Element part = practicalOf("100101");
        assertEquals(photo, part.getElementsByTagName("imagefilename").item(0).getTextContent());
        // Marks appear as they were typed, observation before viva: option 1 of 201 reads 5 5 and
        // option 2 reads 6 4, followed by that question's video filename.
        assertEquals("201 1 5 5 | 201 2 6 4 | 201 video " + videos.get(0) + " | 202 1 3 2 | 202 2 2.5 1 | 202 video " + videos.get(1),
                responses(part));
        // The file written to disk must decode to exactly the response document held in the
        // database.
        assertEquals(db.getScheduleresponse(), responseFile());
    }

    @Test
    public void practicalRefusesWhileRecordingAndConfirmsMissingMarks() throws Exception {
        // Opened straight from an intent with the two extras, skipping the dialogs and photos.
        PracticalActivity practical = practical(new Intent(app, PracticalActivity.class)
                .putExtra("candidate", "100101").putExtra("bid", "B1001"));
        View overlay = overlayView();
        // The overlay starts small; a tap expands it and shows the record button, whose first
        // click starts recording.
        tap(overlay);
        overlay.findViewById(R.id.record).performClick();
        Stub.waitFor(() -> true);
        // While recording, the video switch cannot be turned off, and Next is refused until
        // recording stops.
        practical.findViewById(R.id.videoEnable).performClick();
        assertEquals("Can't be disabled while recording", ShadowToast.getTextOfLatestToast());
        practical.findViewById(R.id.next).performClick();
        assertEquals("Stop the video to continue", ShadowToast.getTextOfLatestToast());
        // A second click on the record button stops the recording.
        overlay.findViewById(R.id.record).performClick();
        Stub.waitFor(() -> true);

        // An empty viva on the first parameter leads to a confirmation dialog, not a refusal.
        marks(practical, "5", "", "6", "4");
        practical.findViewById(R.id.next).performClick();
        assertEquals("Marks haven't been allotted for all the PCs, tap OK to fill the marks.", message());
        // The negative button keeps question 1 on screen so the missing mark can be filled in.
        click(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(text(practical.findViewById(R.id.question)).startsWith("1)"));
        practical.findViewById(R.id.next).performClick();
        // The positive button moves on to question 2 with the blank left in place.
        clickPositive();
        assertTrue(text(practical.findViewById(R.id.question)).startsWith("2)"));
        Cursor saved = db.getOptionwisePracticalMarks("100101", "201", "1");
        saved.moveToNext();
        // A mark left blank is stored as -1.
        assertEquals("-1", saved.getString(saved.getColumnIndex("vivamarks")));
        saved.close();
    }

    @Test
    public void overlayDragUpOrLeftMovesPreviewAndTapExpandsIt() throws Exception {
        // Only the service is started, with a filename extra, so its overlay exists with no
        // PracticalActivity open.
        Robolectric.buildService(VideoRecordService.class, new Intent(app, VideoRecordService.class)
                .putExtra("filename", "100101-B1001-201-1.mp4")).create().startCommand(0, 1);
        View overlay = overlayView();
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) overlay.getLayoutParams();
        int small = params.width;
        // A drag of 50 to the left and 60 upwards ends at x 50 and y 90 and keeps the small width,
        // so a move is not taken as a tap.
        touch(overlay, MotionEvent.ACTION_DOWN, 300, 300);
        touch(overlay, MotionEvent.ACTION_MOVE, 250, 240);
        touch(overlay, MotionEvent.ACTION_UP, 250, 240);
        assertEquals(50, params.x);
        assertEquals(90, params.y);
        assertEquals(small, params.width);
        assertEquals(View.GONE, overlay.findViewById(R.id.record).getVisibility());

        // A tap without movement expands the preview to full width and shows the record button.
        tap(overlay);
        assertEquals(WindowManager.LayoutParams.MATCH_PARENT, params.width);
        assertEquals(View.VISIBLE, overlay.findViewById(R.id.record).getVisibility());
        // the system restarts the sticky service with no intent
        Robolectric.buildService(VideoRecordService.class).create().get().onStartCommand(null, 0, 1);
    }

    @Test
    public void groupPracticalMarksEachCandidate() throws Exception {
        // Menu item 1 of the candidate list opens the group practical for the batch's candidates
        // whose practical is not done, here both.
        CandidateListView list = Robolectric.buildActivity(CandidateListView.class,
                new Intent().putExtra("bid", "B1001")).setup().get();
        shadowOf(list).clickMenuItem(1);
        Intent started = shadowOf(list).getNextStartedActivity();
        assertArrayEquals(new String[]{"100101", "100102"}, started.getStringArrayExtra("group"));
        Practical2Activity group = Robolectric.buildActivity(Practical2Activity.class, started).setup().get();
        group.findViewById(R.id.submit).performClick();
        // Submitting before any question is opened is refused with a toast.
        assertEquals("Question(s) are left to be attempted", ShadowToast.getTextOfLatestToast());

        ViewGroup questions = group.findViewById(R.id.pracMain);
        // Four boxes per question, in screen order: option 1 for the first and then the second
        // candidate, then option 2 for the first and then the second candidate.
        String[][] marks = {{"8", "10", "7.5", "3"}, {"5", "1", "0", "4.5"}};
        String[] videos = new String[2], recorded = new String[2];
        for (int q = 0; q < 2; q++) {
            ShadowToast.reset();
            // Question rows start at child 2 of pracMain, so children 2 and 3 are questions 201
            // and 202.
            questions.getChildAt(2 + q).performClick();
            Practical2Phase2Activity phase2 = Robolectric.buildActivity(Practical2Phase2Activity.class,
                    shadowOf(group).getNextStartedActivity()).setup().get();
            ViewGroup fields = phase2.findViewById(R.id.paramsLayout);
            List<EditText> boxes = new ArrayList<>();
            for (int i = 0; i < fields.getChildCount(); i++)
                if (fields.getChildAt(i) instanceof EditText) boxes.add((EditText) fields.getChildAt(i));
            assertEquals(4, boxes.size());
            // 11 goes into the first box so that the weightage check has something to refuse
            // later.
            boxes.get(0).setText("11");
            for (int i = 1; i < 4; i++) boxes.get(i).setText(marks[q][i]);
            phase2.findViewById(R.id.submit).performClick();
            // The video refusal comes before any marks check, even with 11 in the first box.
            assertEquals("Video is mandatory for this question", ShadowToast.getTextOfLatestToast());
            phase2.findViewById(R.id.record).performClick();
            // The generated filename and the recorder's output path are kept to check later where
            // the recording was written.
            videos[q] = ReflectionHelpers.getField(phase2, "filename");
            recorded[q] = shadowOf((MediaRecorder) ReflectionHelpers.getField(phase2, "mediaRecorder")).getOutputPath();
            phase2.findViewById(R.id.record).performClick();
            phase2.findViewById(R.id.submit).performClick();
            // Submit first asks for confirmation, and the weightage refusal comes only after OK.
            clickPositive();
            assertEquals("The marks alloted can't exceed the maximum weightage.", message());
            // A lone dot is refused with the same message as 11.
            boxes.get(0).setText(".");
            phase2.findViewById(R.id.submit).performClick();
            clickPositive();
            assertEquals("The marks alloted can't exceed the maximum weightage.", message());
            // The planned mark replaces the refused one, and this submit closes the phase-2
            // screen.
            boxes.get(0).setText(marks[q][0]);
            phase2.findViewById(R.id.submit).performClick();
            clickPositive();
            Stub.waitFor(phase2::isFinishing);
        }
        group.findViewById(R.id.submit).performClick();
        // After both questions, submitting the group asks for one photo, which is then recorded
        // for every candidate.
        String photo = photo(group);
        Stub.waitFor(group::isFinishing);

        // The planned marks regrouped per candidate: the first candidate gets boxes 0 and 2 of
        // each question (8 and 7.5, then 5 and 0), the second gets boxes 1 and 3.
        String[][] expected = {{"8", "7.5", "5", "0"}, {"10", "3", "1", "4.5"}};
        for (int c = 0; c < 2; c++) {
            String id = "10010" + (c + 1);
            assertTrue(db.getPracticalStatus(id));
            Element part = practicalOf(id);
            assertEquals(photo, part.getElementsByTagName("imagefilename").item(0).getTextContent());
            // Group marks are stored as viva with observation 0, and both candidates share each
            // question's single video.
            assertEquals("201 1 0 " + expected[c][0] + " | 201 2 0 " + expected[c][1] + " | 201 video " + videos[0]
                    + " | 202 1 0 " + expected[c][2] + " | 202 2 0 " + expected[c][3] + " | 202 video " + videos[1], responses(part));
        }
        assertEquals(db.getScheduleresponse(), responseFile());
        // no photo came before the videos: the first recording named the folder the upload reads
        assertTrue(db.getResponseFoldername().startsWith("B1001-"));
        // Each recording was written into the response folder under the name the screen generated.
        for (int q = 0; q < 2; q++)
            assertEquals(new File(responseFolder(), videos[q]).getPath(), recorded[q]);
    }

    @Test
    @Config(shadows = CandidatePhotoTest.DeviceCamera.class)
    public void groupVideoReRecordWithCameraHeldElsewhereClosesTheScreen() throws Exception {
        // A group of one candidate on question 201 of that candidate's paper, opened directly.
        Practical2Phase2Activity phase2 = Robolectric.buildActivity(Practical2Phase2Activity.class, new Intent()
                .putExtra("group", new String[]{"100101"}).putExtra("qpid", db.getqpid("100101")).putExtra("qsnid", "201")).setup().get();
        // One full record and stop, so that the third click is a re-record.
        phase2.findViewById(R.id.record).performClick();
        phase2.findViewById(R.id.record).performClick();
        // Setting DeviceCamera.busy to 0 makes the re-record below fail to prepare.
        CandidatePhotoTest.DeviceCamera.busy = 0;
        phase2.findViewById(R.id.record).performClick();
        // Re-recording first asks for confirmation; after OK the recorder fails, a toast is shown
        // and the screen closes.
        clickPositive();
        assertEquals("Failed to prepare MediaRecorder!!!", ShadowToast.getTextOfLatestToast());
        assertTrue(phase2.isFinishing());
    }

    @Test
    public void practicalPausedBeforeItsServiceConnectsBindsAgainOnResume() throws Exception {
        // The binder is registered before the activity binds, so the bind in onCreate gets a
        // connection.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, VideoRecordService.class),
                Robolectric.buildService(VideoRecordService.class).create().get().onBind(null));
        // The pause comes before the connection callback has run, and the resume follows it.
        Robolectric.buildActivity(PracticalActivity.class, new Intent(app, PracticalActivity.class)
                .putExtra("candidate", "100101").putExtra("bid", "B1001")).create().start().resume().pause().resume();
        Stub.waitFor(() -> true);
        // Exactly one connection is bound after the pause and resume.
        assertEquals(1, shadowOf(app).getBoundServiceConnections().size());
    }

    @Test
    public void groupPracticalQuestionOpenedButNotMarkedKeepsTheNextOne() throws Exception {
        Practical2Activity group = Robolectric.buildActivity(Practical2Activity.class,
                new Intent(app, Practical2Activity.class).putExtra("group", new String[]{"100101"})).setup().get();
        ViewGroup questions = group.findViewById(R.id.pracMain);
        // Question 201 is opened, but its phase-2 screen is dropped without marks or video.
        questions.getChildAt(2).performClick();
        shadowOf(group).getNextStartedActivity(); // left without marks
        questions.getChildAt(3).performClick();
        Practical2Phase2Activity phase2 = Robolectric.buildActivity(Practical2Phase2Activity.class,
                shadowOf(group).getNextStartedActivity()).setup().get();
        ViewGroup fields = phase2.findViewById(R.id.paramsLayout);
        for (int i = 0; i < fields.getChildCount(); i++)
            if (fields.getChildAt(i) instanceof EditText) ((EditText) fields.getChildAt(i)).setText("1");
        phase2.findViewById(R.id.record).performClick();
        // Record and stop, so the video requirement is met.
        phase2.findViewById(R.id.record).performClick();
        phase2.findViewById(R.id.submit).performClick();
        clickPositive();
        Stub.waitFor(phase2::isFinishing);
        group.findViewById(R.id.submit).performClick();
        photo(group);
        Stub.waitFor(group::isFinishing);
        // Question 201 has no video element, shown as a dash and with no option marks, while 202
        // keeps its marks and its video.
        assertEquals("201 video - | 202 1 0 1 | 202 2 0 1 | 202 video " + ReflectionHelpers.getField(phase2, "filename"),
                responses(practicalOf("100101")));
    }

    @Test
    public void lowBatteryWarnsAtThresholdsWhenUnplugged() throws Exception {
        ActivityController<IntermediateActivity> screen = candidate();
        // Each threshold of 30, 15, 10 and 5 shows a dialog titled with the level while the
        // battery is unplugged.
        for (int level : new int[]{30, 15, 10, 5})
            assertEquals("Battery Level " + level, text(battery(screen, level, 0).findViewById(R.id.alertTitle)));
        // Charging from AC at a threshold level shows nothing, and 20, which is not a threshold,
        // shows nothing either.
        assertNull(battery(screen, 15, BatteryManager.BATTERY_PLUGGED_AC));
        assertNull(battery(screen, 20, 0));
    }

    /** IntermediateActivity for the first candidate, opened with the extras CandidateListView gives. */
    private ActivityController<IntermediateActivity> candidate() {
        // A not-started theory and practical, with the same extras the candidate list passes.
        return Robolectric.buildActivity(IntermediateActivity.class, new Intent(app, IntermediateActivity.class)
                .putExtra("candidate", "100101").putExtra("bid", "B1001")
                .putExtra("theoryStatus", "N").putExtra("pracStatus", "N")).setup();
    }

    /**
     * PracticalActivity from the app's intent. Robolectric runs no services, so VideoRecordService is
     * created for the activity's bind and then started with the intent the activity started it with.
     */
    private PracticalActivity practical(Intent intent) throws Exception {
        // Created before the activity so the binder can be registered for its bind.
        ServiceController<VideoRecordService> service = Robolectric.buildService(VideoRecordService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, VideoRecordService.class),
                service.get().onBind(null));
        PracticalActivity practical = Robolectric.buildActivity(PracticalActivity.class, intent).setup().get();
        // The intent the activity passed to startService is replayed into this same service
        // instance.
        service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 1);
        Stub.waitFor(() -> true);
        return practical;
    }

    /**
     * A battery change while the screen is away: the system keeps it sticky and hands it to the listener the
     * screen registers on resume, with the screen as context (Robolectric would pass a bare ContextImpl).
     * Returns the dialog it showed, or null.
     */
    private Dialog battery(ActivityController<IntermediateActivity> screen, int level, int plugged) throws Exception {
        // A scale of 100 makes the level extra equal to the percentage.
        Intent state = new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_PLUGGED, plugged);
        // The screen is paused and the broadcast sent before it resumes, so the change arrives as
        // the sticky state.
        screen.pause();
        app.sendStickyBroadcast(state);
        screen.resume();
        // The latest dialog is remembered, so the return value can tell whether this change added
        // one.
        Dialog before = ShadowDialog.getLatestDialog();
        for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers())
            if (w.getIntentFilter().hasAction(Intent.ACTION_BATTERY_CHANGED)) w.getBroadcastReceiver().onReceive(screen.get(), state);
        Stub.waitFor(() -> true);
        // Compared by identity: the same dialog as before means none was shown for this change.
        return ShadowDialog.getLatestDialog() == before ? null : ShadowDialog.getLatestDialog();
    }

    /** Types observation and viva marks into each parameter on screen, in order. */
    private static void marks(Activity a, String... values) {
        // One child per parameter; values must hold two entries per child, or the array index goes
        // out of bounds.
        ViewGroup params = a.findViewById(R.id.linearLayout1);
        for (int i = 0; i < params.getChildCount(); i++) {
            ((EditText) params.getChildAt(i).findViewById(R.id.Observationmarks)).setText(values[2 * i]);
            ((EditText) params.getChildAt(i).findViewById(R.id.vivamarks)).setText(values[2 * i + 1]);
        }
    }

    /** Taps the floating preview open, records and stops. */
    private void record() throws Exception {
        View overlay = overlayView();
        tap(overlay);
        // Start, then stop after the pending work has run, then minimise the preview back to its
        // small size.
        overlay.findViewById(R.id.record).performClick();
        Stub.waitFor(() -> true);
        overlay.findViewById(R.id.record).performClick();
        overlay.findViewById(R.id.minimize).performClick();
        Stub.waitFor(() -> true);
    }

    private View overlayView() {
        // The overlay is told apart from the other windows by the record button it contains.
        ShadowWindowManagerImpl wm = Shadow.extract(app.getSystemService(WindowManager.class));
        for (View v : wm.getViews()) if (v.findViewById(R.id.record) != null) return v;
        throw new AssertionError("no overlay");
    }

    private static void tap(View v) {
        // Down and up at the same point with no move in between, which the overlay handles as a
        // tap.
        touch(v, MotionEvent.ACTION_DOWN, 200, 200);
        touch(v, MotionEvent.ACTION_UP, 200, 200);
    }

    private static void touch(View v, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Event time and down time are the same; meta state 0 means no modifier keys.
        v.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    private static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    private static String message() {
        // The text of the newest dialog's standard message view.
        return text(ShadowDialog.getLatestDialog().findViewById(android.R.id.message));
    }

    private static void clickPositive() throws Exception {
        click(DialogInterface.BUTTON_POSITIVE);
    }

    private static void click(int button) throws Exception {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        Stub.waitFor(() -> true);
    }

    /** Plays CameraActivity for the photo the caller asked for: the picture's row and result 1. */
    private String photo(Activity caller) throws Exception {
        // Takes the activity the caller started for a result and checks that it is the camera
        // screen.
        ShadowActivity.IntentForResult camera = shadowOf(caller).getNextStartedActivityForResult();
        assertEquals(CameraActivity.class.getName(), camera.intent.getComponent().getClassName());
        String name = camera.intent.getStringExtra("filename");
        // Adds the image row the camera screen would write, with fixed time and coordinates,
        // before the result reaches the caller.
        db.AddImageFilename(name, "05/20/2024 10:00:00", "28.6", "77.2");
        // Result code 1 with no data is what the caller receives from the camera.
        shadowOf(caller).receiveResult(camera.intent, 1, null);
        Stub.waitFor(() -> true);
        return name;
    }

    /** The video rows' filenames, each checked to be the first candidate's and waiting for upload. */
    private List<String> videoRows() {
        List<String> names = new ArrayList<>();
        // Each row must belong to candidate 100101 with status N; the filenames are returned in
        // cursor order.
        Cursor c = db.getvideodetails();
        while (c.moveToNext()) {
            assertEquals("100101", c.getString(c.getColumnIndex("candidateid")));
            assertEquals("N", c.getString(c.getColumnIndex("status")));
            names.add(c.getString(c.getColumnIndex("filename")));
        }
        c.close();
        return names;
    }

    /** The candidate's Practical part in the response document. */
    private Element practicalOf(String candidate) {
        // Parses the stored response document and searches every qpapertype element in it.
        NodeList parts = new XMLParser().getDomElement(db.getScheduleresponse()).getElementsByTagName("qpapertype");
        for (int i = 0; i < parts.getLength(); i++) {
            Element part = (Element) parts.item(i);
            // The candidate id is on the part's grandparent element, so the part's parent is
            // skipped.
            if (part.getAttribute("type").equals("Practical")
                    && ((Element) part.getParentNode().getParentNode()).getAttribute("candidateid").equals(candidate))
                return part;
        }
        throw new AssertionError("no practical for " + candidate);
    }

    /** "qsnid optnid observation viva" per option and "qsnid video name" per question. */
    private static String responses(Element part) {
        // Each response element gives one entry per option and then one entry for its video,
        // joined by a vertical bar.
        List<String> out = new ArrayList<>();
        NodeList questions = part.getElementsByTagName("response");
        for (int i = 0; i < questions.getLength(); i++) {
            Element q = (Element) questions.item(i);
            NodeList options = q.getElementsByTagName("option");
            for (int j = 0; j < options.getLength(); j++) {
                Element o = (Element) options.item(j);
                out.add(q.getAttribute("qsnid") + " " + o.getAttribute("optnid") + " "
                        + o.getAttribute("obtainedobservmarks") + " " + o.getAttribute("obtainedvivamarks"));
            }
            NodeList video = q.getElementsByTagName("video");
            // A question with no video element is shown as a dash.
            out.add(q.getAttribute("qsnid") + " video " + (video.getLength() == 0 ? "-" : ((Element) video.item(0)).getAttribute("filename")));
        }
        return String.join(" | ", out);
    }

    private File responseFolder() {
        // The parts are joined with no separator added, so any slash has to come from the resource
        // string and the folder name.
        return new File(Environment.getExternalStorageDirectory() + app.getString(R.string.sdcardpath) + db.getResponseFoldername());
    }

    /** The response file in the response folder, decoded as ReadFromStorage does. */
    private String responseFile() throws Exception {
        // The file name and the folder name both come from the database.
        File file = new File(responseFolder(), db.getResponseFilename());
        // The file holds Base64 text of compressed data, so it is decoded first and then
        // decompressed.
        return ReadFromStorage.decompress(Base64.decode(Files.readAllBytes(file.toPath()), Base64.DEFAULT));
    }
}
