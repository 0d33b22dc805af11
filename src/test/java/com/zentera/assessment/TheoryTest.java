/*
 * Drives the candidate screen and the theory or practical MCQ screen end to end under Robolectric.
 * Each test loads a sample schedule into the database through ParseFromStorage and opens
 * IntermediateActivity for one candidate. It then clicks through to TheoryActivity and answers
 * questions. Finally it checks the stored answers, the status flags and the response document,
 * read back both from the database and from the gzipped, Base64-encoded response file. The helpers
 * share the db field, which freshDatabase replaces before every test, and Robolectric's main
 * looper, which click, section and submit idle after each step so that posted work has run before
 * the next assertion.
 */
package com.zentera.assessment;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.media.ExifInterface;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.VideoView;

import com.zentera.assessment.ciiskills.CameraActivity;
import com.zentera.assessment.ciiskills.IntermediateActivity;
import com.zentera.assessment.ciiskills.ParagraphActivity;
import com.zentera.assessment.ciiskills.TheoryActivity;
import com.zentera.assessment.ciiskills.VideoVIewActivity;
import com.zentera.assessment.database.SqliteDbhelper;
import com.zentera.assessment.miscellaneous.ParseFromStorage;
import com.zentera.assessment.utils.AppUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Base64;
import java.util.TimeZone;
import java.util.zip.GZIPInputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The theory test and the practical MCQ, run from the candidate screen. */
@RunWith(RobolectricTestRunner.class)
public class TheoryTest {
    /**
     * The Robolectric application, used for the database, the cache copy of a schedule and the
     * AppUtils lookups of match answers.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private SqliteDbhelper db;

    @Before
    public void freshDatabase() throws Exception {
        // the helper is a static singleton: drop the one holding the previous test's database
        ReflectionHelpers.setStaticField(SqliteDbhelper.class, "instance", null);
        db = SqliteDbhelper.getInstance(app);
    }

    /**
     * Question 1 gets option 1 and question 2 gets option 3. Going back checks that question 1 is
     * still checked, and question 3 is left blank. After submit, the candidate's Theory part must
     * hold three responses in question order.
     */
    @Test
    public void theoryAnswersGoToResponseAndFile() throws Exception {
        // optnids other than 1 to 4: isCorrect is the right option's place, as optionid is the chosen one's
        String schedule = variant("stubs/schedules/1001.xml", "optnid=\"", "optnid=\"80");
        // Candidate 100101 of batch B1001, both papers not yet taken.
        IntermediateActivity screen = candidate(schedule, "100101", "B1001");
        TheoryActivity theory = open(screen, R.id.theoryBtn);
        assertEquals("Safety", text(theory, R.id.section));
        assertEquals("1) What colour is a water fire extinguisher?", text(theory, R.id.question));
        // Each click idles the looper, so the answer is stored and the screen redrawn before the
        // next assertion.
        click(theory, R.id.option1);
        click(theory, R.id.next);
        assertEquals("2) Which item protects the eyes?", text(theory, R.id.question));
        click(theory, R.id.option3);
        click(theory, R.id.previous);
        assertTrue(((RadioButton) view(theory, R.id.option1)).isChecked());
        click(theory, R.id.next);
        click(theory, R.id.next);
        // Submit is shown only once the last of the three questions is on screen.
        assertEquals(View.VISIBLE, view(theory, R.id.submit).getVisibility());

        // The returned name is the end photo's file name, handed to CameraActivity.
        String photo = submit(theory);
        assertTrue(theory.isFinishing());
        assertTrue(db.getTheoryStatus("100101"));
        // The candidate screen disables the theory button once the theory status is stored.
        assertFalse(screen.findViewById(R.id.theoryBtn).isClickable());
        Element part = part("100101", "Theory");
        assertEquals(photo, part.getElementsByTagName("imagefilename").item(0).getTextContent());
        NodeList answers = part.getElementsByTagName("response");
        assertEquals(3, answers.getLength());
        // Worked from the shifted optnids: question 101 was answered with place 1 and its right
        // option is place 1, so it reads 1 and 1.
        assertResponse(answers.item(0), "101", "1", "1");
        // Question 102 was answered with the third option while its right option is the second, so
        // optionid is 3 and isCorrect is 2.
        assertResponse(answers.item(1), "102", "3", "2");
        // Question 103 was never answered, so optionid is recorded as 0 while isCorrect still
        // gives the right option's place, 3.
        assertResponse(answers.item(2), "103", "0", "3");
        // The file written to storage, once decoded, must match the document kept in the database.
        assertEquals(db.getScheduleresponse(), responseFile(theory));
        // The response folder is named after the batch id followed by a dash.
        assertTrue(db.getResponseFoldername().startsWith("B1001-"));
    }

    /**
     * Checks that the section picker, the summary dialog and the unanswered dialog each move to a
     * question, and that any answer given afterwards lands on the question then shown.
     */
    @Test
    public void sectionsSummaryAndUnansweredKeepAnswersOnTheQuestionShown() throws Exception {
        TheoryActivity theory = open(candidate("stubs/schedules/1001.xml", "100101", "B1001"), R.id.theoryBtn);
        // Section positions count from 0: position 1 is the Tools section.
        section(theory, 1);
        assertEquals("Tools", text(theory, R.id.section));
        assertEquals("1) Which tool tightens a hexagonal nut?", text(theory, R.id.question));
        // an answer changed 4, 1, 4 stays 4
        click(theory, R.id.option4);
        click(theory, R.id.option1);
        click(theory, R.id.option4);
        assertEquals("4", db.getTheoryResponse("100101", "104", ""));

        // Back in section 0, questions 1 and 3 are answered and question 2 is skipped, leaving one
        // unanswered.
        section(theory, 0);
        assertEquals("1) What colour is a water fire extinguisher?", text(theory, R.id.question));
        click(theory, R.id.option1);
        click(theory, R.id.next);
        click(theory, R.id.next);
        click(theory, R.id.option2);
        // summary: one button per question of the section; a button opens its question
        Dialog summary = dialog(theory, R.id.summary);
        // Section 0 has three questions, so the summary has no button labelled 4.
        assertEquals(null, find(summary.getWindow().getDecorView(), "4"));
        find(summary.getWindow().getDecorView(), "2").performClick();
        assertEquals("2) Which item protects the eyes?", text(theory, R.id.question));
        // unanswered: only question 2 is left; Next and Previous find none and stay on it
        Dialog unanswered = dialog(theory, R.id.unanswered);
        // Question 1 is already answered, so the unanswered list leaves it out.
        assertEquals(null, find(unanswered.getWindow().getDecorView(), "1"));
        find(unanswered.getWindow().getDecorView(), "2").performClick();
        click(theory, R.id.next);
        // With no other unanswered question, Next only shows a toast and the question stays put.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("No more unanswered questions"));
        click(theory, R.id.option3);
        // The answer is stored under 102, the question opened from the unanswered list.
        assertEquals("3", db.getTheoryResponse("100101", "102", ""));
        // Previous also finds no other unanswered question, so option 4 overwrites question 102's
        // answer.
        click(theory, R.id.previous);
        click(theory, R.id.option4);
        assertEquals("4", db.getTheoryResponse("100101", "102", ""));
        // The earlier answers to questions 101 and 103 are untouched by the moves through the
        // dialogs.
        assertEquals("1", db.getTheoryResponse("100101", "101", ""));
        assertEquals("2", db.getTheoryResponse("100101", "103", ""));
    }

    /**
     * Runs the practical MCQ for candidate 100201: a video question, a paragraph question and a
     * match-the-following question, then submit.
     */
    @Test
    public void practicalMcqWithMatchVideoAndParagraphGoesToResponse() throws Exception {
        IntermediateActivity screen = candidate("stubs/schedules/1002.xml", "100201", "B1002");
        // The practical button opens the same TheoryActivity as the theory button.
        TheoryActivity mcq = open(screen, R.id.pracBtn);
        assertEquals("1) Watch the video. Which step did the worker skip?", text(mcq, R.id.question));
        // On the video question the paragraph button stays hidden.
        assertEquals(View.GONE, view(mcq, R.id.para_view).getVisibility());
        click(mcq, R.id.video_view);
        // The activity started by the video click is built from its intent, so its player can be
        // inspected.
        VideoView video = Robolectric.buildActivity(VideoVIewActivity.class, shadowOf(mcq).getNextStartedActivity())
                .setup().get().findViewById(R.id.full_video);
        assertEquals("https://example.com/videos/board-wiring.mp4", shadowOf(video).getVideoURIString());
        // START means the player was asked to play as soon as the activity opened.
        assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
        click(mcq, R.id.option1);

        click(mcq, R.id.next);
        // On the paragraph question the video button is hidden in turn.
        assertEquals(View.GONE, view(mcq, R.id.video_view).getVisibility());
        click(mcq, R.id.para_view);
        ParagraphActivity paragraph = Robolectric.buildActivity(ParagraphActivity.class,
                shadowOf(mcq).getNextStartedActivity()).setup().get();
        assertTrue(text(paragraph, R.id.para_txt).endsWith("a 10 A fuse."));
        click(paragraph, R.id.bck_btn);
        // The back button finishes the paragraph activity, returning to the question.
        assertTrue(paragraph.isFinishing());
        click(mcq, R.id.option2);

        // match the following: Hammer (left 1) gets "Drive nails" (right 3), the others stay unset
        click(mcq, R.id.next);
        // On the match question this layout is hidden and the rows of the RecyclerView show
        // instead.
        assertEquals(View.GONE, view(mcq, R.id.relativeLayout).getVisibility());
        RecyclerView rows = (RecyclerView) view(mcq, R.id.rcv);
        // Measuring and laying out the screen makes the RecyclerView create and bind its rows;
        // without it the child count would be 0.
        layout(mcq);
        assertEquals(3, rows.getChildCount());
        assertEquals("Hammer", ((TextView) rows.getChildAt(0).findViewById(R.id.lhs)).getText().toString());
        Spinner hammer = rows.getChildAt(0).findViewById(R.id.spinner);
        // The spinner's items are indexed from 0, and "Drive nails" sits at index 3.
        assertEquals("Drive nails", hammer.getAdapter().getItem(3));
        // The touch comes before the selection, as a candidate's tap would; the test then expects
        // that selection to be stored.
        hammer.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        hammer.setSelection(3);
        layout(mcq);
        // The match is kept through AppUtils under the left-hand text, with the chosen index 3 as
        // its value.
        assertEquals("3", AppUtils.getValue(app, "Hammer"));
        // a row bound after that touch, as on a scroll, records no match of its own
        rows.getAdapter().notifyItemChanged(1);
        layout(mcq);
        assertEquals(null, AppUtils.getValue(app, "Screwdriver"));
        // Submit, then Cancel, keeps the match answers
        click(mcq, R.id.submit);
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idling lets the Cancel dismissal run before the kept match is checked.
        idle();
        assertEquals("3", AppUtils.getValue(app, "Hammer"));

        submit(mcq);
        // submit clears the match answers kept for the spinners
        assertEquals(null, AppUtils.getValue(app, "Hammer"));
        assertEquals("All answers are submitted", ShadowToast.getTextOfLatestToast());
        assertTrue(db.getPracticalStatus("100201"));
        assertFalse(screen.findViewById(R.id.pracBtn).isClickable());
        NodeList answers = part("100201", "PRACTICALMCQ").getElementsByTagName("response");
        assertEquals(3, answers.getLength());
        // Question 211 got option 1, which is right; question 212 got option 2, which is right.
        assertResponse(answers.item(0), "211", "1", "1");
        assertResponse(answers.item(1), "212", "2", "2");
        // The match response carries one sequence element per left-hand row, three in all.
        NodeList matches = ((Element) answers.item(2)).getElementsByTagName("sequence");
        assertEquals(3, matches.getLength());
        // Hammer's chosen index 3 equals its correct index 3.
        assertEquals("3", ((Element) matches.item(0)).getAttribute("rhscandidateselectedsequence"));
        assertEquals("3", ((Element) matches.item(0)).getAttribute("rhscorrectsequence"));
        // The Screwdriver row, never chosen, is recorded as 0.
        assertEquals("0", ((Element) matches.item(1)).getAttribute("rhscandidateselectedsequence"));
        assertEquals(db.getScheduleresponse(), responseFile(mcq));
        assertTrue(db.getResponseFoldername().startsWith("B1002-"));
    }

    /**
     * Checks that the picture popups open for a question image and for an option image. It also
     * checks that the mid-test photo is taken on the last question of the section, stamped with a
     * 24-hour time and tagged with the simulated GPS fix in its EXIF and in the response.
     */
    @Test
    public void imagePopupsAndMidTestPhotoWithItsLocation() throws Exception {
        // An 8 by 8 bitmap compressed to JPEG at quality 90.
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        // NO_WRAP keeps the Base64 on one line, so it can be spliced into the XML text.
        String image = android.util.Base64.encodeToString(jpeg.toByteArray(), android.util.Base64.NO_WRAP);
        // Red and Yellow get option pictures, the fourth option Black is removed, and the first
        // question gets a picture given as a data URI.
        String schedule = variant("stubs/schedules/1001.xml", "<text>Red</text>",
                "<text>Red</text><oimage>" + image + "</oimage>", "<text>Yellow</text>",
                "<text>Yellow</text><oimage>" + image + "</oimage>", "<option optnid=\"4\"><text>Black</text></option>", "",
                "extinguisher?</text>",
                "extinguisher?</text><qimage>data:image/jpeg;base64," + image + "</qimage>");
        IntermediateActivity screen = candidate(schedule, "100101", "B1001");
        // a front camera and a fix south and west of 0,0
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, front);
        LocationManager gps = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // With location permission granted and GPS enabled, the simulated fix becomes the last
        // known position.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(gps).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(-22.9068);
        fix.setLongitude(-43.1729);
        shadowOf(gps).simulateLocation(fix);
        TheoryActivity theory = open(screen, R.id.theoryBtn);
        // The preview surface's callbacks are called by hand to report the surface as created. The
        // list is copied first, so a callback that changes the list can't disturb the loop.
        SurfaceView preview = theory.findViewById(R.id.cameraPreview);
        for (SurfaceHolder.Callback c : new ArrayList<>(shadowOf(preview).getFakeSurfaceHolder().getCallbacks()))
            c.surfaceCreated(preview.getHolder());

        // The question picture and the first option's picture each open a popup holding a
        // drawable, and its close button dismisses it.
        for (int id : new int[]{R.id.imageView1, R.id.opImage1}) {
            click(theory, id);
            AlertDialog popup = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(((ImageView) popup.findViewById(R.id.popup_image)).getDrawable() != null);
            popup.findViewById(R.id.close_btn).performClick();
            assertFalse(popup.isShowing());
        }
        // The second option was given no picture, so its slot is hidden.
        assertEquals(View.GONE, view(theory, R.id.opImage2).getVisibility());
        // no fourth option: its picture slot stays empty
        assertEquals(View.GONE, view(theory, R.id.opImage4).getVisibility());

        // the photo is taken on the question whose number divides the section's count: 3 of 3
        click(theory, R.id.next);
        // On question 2 of 3 no mid photo exists yet, and the stored name is the text "null".
        assertEquals("null", db.getMidTheoryFilename("100101"));
        // taken where it is now 15 o'clock: the time keeps the 24-hour hour
        TimeZone zone = TimeZone.getDefault();
        // The offset makes the local hour 15. For example, at 9 UTC it is +6, and at 2 UTC it is
        // +13. It always falls between -8 and +15, within ZoneOffset's range.
        TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofHours(15 - LocalTime.now(ZoneOffset.UTC).getHour())));
        click(theory, R.id.next);
        // The photo is taken and stored off the main thread, so the test waits for its name to
        // appear.
        Stub.waitFor(() -> !db.getMidTheoryFilename("100101").equals("null"));
        // Restored at once, so the changed zone does not leak into later tests.
        TimeZone.setDefault(zone);
        String mid = db.getMidTheoryFilename("100101");
        // The hour sits at characters 11 to 13 of the stored date-time; a value above 12 shows it
        // is 15, not 03.
        assertTrue(db.getPictureTakenDateTime(mid).substring(11, 13).compareTo("12") > 0);
        File photo = new File(Environment.getExternalStorageDirectory() + theory.getString(R.string.sdcardpath)
                + db.getResponseFoldername(), mid);
        float[] place = new float[2];
        // getLatLong fills place with latitude then longitude and returns false when the file has
        // no GPS tags.
        assertTrue(new ExifInterface(photo.getPath()).getLatLong(place));
        assertEquals(-22.9068, place[0], 0.0001);
        assertEquals(-43.1729, place[1], 0.0001);
        submit(theory);
        Element midImage = (Element) part("100101", "Theory").getElementsByTagName("midimagefilename").item(0);
        assertEquals(mid, midImage.getTextContent());
        assertEquals("-22.9068", midImage.getAttribute("latitude"));
    }

    /**
     * Cuts the paper to one minute, checks the countdown, then waits for the time-up dialog, whose
     * negative button must start CameraActivity for result 1.
     */
    @Test
    public void timeUpAsksForTheEndPhoto() throws Exception {
        String schedule = variant("stubs/schedules/1001.xml", "duration=\"30\"", "duration=\"1\"");
        TheoryActivity theory = open(candidate(schedule, "100101", "B1001"), R.id.theoryBtn);
        // The duration is shown in minutes as read from the schedule.
        assertEquals("1 min", text(theory, R.id.Duration));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // After 10 seconds of looper time, 49 or 50 seconds are left, allowing a second's slack in
        // the countdown.
        assertTrue(text(theory, R.id.timer).matches("0 min:(49|50) sec"));
        // the time-up timer runs on the wall clock, a second before the end; Stub.waitFor gives up after 20 s
        for (int i = 0; !(ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog); i++) {
            try {
                Stub.waitFor(() -> ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog);
            } catch (AssertionError notYet) {
                // Up to four waits, i from 0 to 3, before the last failure is rethrown.
                if (i == 3) throw notYet;
            }
        }
        android.support.v7.app.AlertDialog timeUp = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Time's up!!!", text(timeUp, R.id.alertTitle));
        timeUp.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        ShadowActivity.IntentForResult camera = shadowOf(theory).getNextStartedActivityForResult();
        assertEquals(CameraActivity.class.getName(), camera.intent.getComponent().getClassName());
        // Request code 1 is the one submit answers with receiveResult.
        assertEquals(1, camera.requestCode);
    }

    /**
     * Tears the theory screen down and checks that its timer text no longer changes as looper time
     * passes.
     */
    @Test
    public void closedTestStopsItsClock() throws Exception {
        IntermediateActivity screen = candidate("stubs/schedules/1001.xml", "100101", "B1001");
        click(screen, R.id.theoryBtn);
        // Built through a controller so the activity can be paused, stopped and destroyed.
        ActivityController<TheoryActivity> theory = Robolectric.buildActivity(TheoryActivity.class,
                shadowOf(screen).getNextStartedActivityForResult().intent).setup();
        TextView clock = theory.get().findViewById(R.id.timer);
        theory.pause().stop().destroy();
        String shown = clock.getText().toString();
        // Five seconds of looper time would tick a running countdown at least once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(shown, clock.getText().toString());
    }

    @Test
    public void candidateWithoutItsPaperIsToldItIsNotScheduled() throws Exception {
        // the candidates' paper comes in a psychometric test, which is skipped
        String schedule = variant("stubs/schedules/1001.xml", "type=\"SKILL TEST\"", "type=\"PSYCHOMETRIC TEST\"");
        IntermediateActivity screen = candidate(schedule, "100101", "B1001");
        // With no skill paper for the candidate, the candidate screen shows no instructions.
        assertEquals("", text(screen, R.id.instructions));
        click(screen, R.id.theoryBtn);
        assertEquals("Theory paper is not scheduled for the candidate", ShadowToast.getTextOfLatestToast());
    }

    // --- the app's own steps ---

    /** A copy of a sample schedule with texts replaced (pairs: old, new). */
    private String variant(String sample, String... replace) throws Exception {
        // The sample path is relative to the working directory the tests run in.
        String xml = new String(Files.readAllBytes(new File(sample).toPath()));
        for (int i = 0; i < replace.length; i += 2) {
            // Each old text must occur in the sample, so a changed sample fails here rather than
            // passing unaltered.
            assertTrue(xml.contains(replace[i]));
            xml = xml.replace(replace[i], replace[i + 1]);
        }
        // Always the same cache file, so each call overwrites the copy made by the previous one.
        File copy = new File(app.getCacheDir(), "schedule.xml");
        Files.write(copy.toPath(), xml.getBytes());
        return copy.getPath();
    }

    private static void layout(Activity a) {
        // The decor view is given an exact 800 by 1280 size and laid out, so lists create their
        // rows; idling then runs what the layout posted.
        View screen = a.getWindow().getDecorView();
        screen.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 800, 1280);
        idle();
    }

    /** Picks a section from the sections dialog. */
    private static void section(TheoryActivity theory, int position) {
        // The dropdown opens a dialog listing the sections, and the item click picks the one at
        // position.
        click(theory, R.id.dropdown_layout);
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.sectionList);
        // The item view comes from the adapter, and the position doubles as the row id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle();
    }

    private static Dialog dialog(Activity a, int button) {
        // Whatever dialog the button opened is the latest one Robolectric recorded.
        click(a, button);
        return ShadowDialog.getLatestDialog();
    }

    private IntermediateActivity candidate(String schedule, String id, String bid) throws Exception {
        // Overlay permission is reported as granted before any screen starts.
        ShadowSettings.setCanDrawOverlays(true);
        // ParseFromStorage runs on a throwaway activity, and the test waits until a question paper
        // id is stored for the candidate.
        new ParseFromStorage(Robolectric.buildActivity(Activity.class).setup().get(), schedule).execute();
        Stub.waitFor(() -> !db.getqpid(id).isEmpty());
        // the candidate and identity photos
        db.UpdateTheoryStartImage("start.jpg", id);
        db.UpdateTheoryIdentityImage("identity.jpg", id);
        db.UpdatePracticalStartImage("start.jpg", id);
        db.UpdatePracticalIdentityImage("identity.jpg", id);
        // Both statuses N mark the theory and practical papers as not yet taken.
        Intent intent = new Intent(app, IntermediateActivity.class).putExtra("candidate", id).putExtra("bid", bid)
                .putExtra("theoryStatus", "N").putExtra("pracStatus", "N");
        return Robolectric.buildActivity(IntermediateActivity.class, intent).setup().get();
    }

    private TheoryActivity open(IntermediateActivity screen, int button) {
        click(screen, button);
        // The candidate screen starts the paper for result; the intent carries what TheoryActivity
        // needs to open.
        Intent next = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(TheoryActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(TheoryActivity.class, next).setup().get();
    }

    /** Submit, OK, and the end photo from CameraActivity (result 1); returns the photo's name. */
    private String submit(TheoryActivity theory) {
        // Submit asks for confirmation, and the positive button leads on to the end photo.
        click(theory, R.id.submit);
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        ShadowActivity.IntentForResult camera = shadowOf(theory).getNextStartedActivityForResult();
        assertEquals(CameraActivity.class.getName(), camera.intent.getComponent().getClassName());
        // Feeding result code 1 back to the activity completes the submit, with no data intent.
        shadowOf(theory).receiveResult(camera.intent, 1, null);
        // The end photo's name travels as the filename extra of the camera intent.
        return camera.intent.getStringExtra("filename");
    }

    private Element part(String candidate, String type) throws Exception {
        // The response document is parsed fresh from the database on every call.
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(db.getScheduleresponse().getBytes()));
        NodeList parts = doc.getElementsByTagName("qpapertype");
        for (int i = 0; i < parts.getLength(); i++) {
            Element part = (Element) parts.item(i);
            // Each qpapertype's grandparent holds the candidateid, so the part must match both the
            // paper type and the candidate.
            if (part.getAttribute("type").equals(type)
                    && ((Element) part.getParentNode().getParentNode()).getAttribute("candidateid").equals(candidate))
                return part;
        }
        // Reached only when no part of that type exists for the candidate.
        throw new AssertionError("no " + type + " of " + candidate);
    }

    private static void assertResponse(org.w3c.dom.Node response, String qsnid, String optionid, String correct) {
        Element e = (Element) response;
        assertEquals(qsnid, e.getAttribute("qsnid"));
        assertEquals(optionid, e.getAttribute("optionid"));
        assertEquals(correct, e.getAttribute("isCorrect"));
    }

    /** The response file: Base64 of the gzipped document. */
    private String responseFile(Activity a) throws Exception {
        // The file lives under external storage, the app's sdcard path string and the batch
        // response folder.
        File file = new File(Environment.getExternalStorageDirectory() + a.getString(R.string.sdcardpath)
                + db.getResponseFoldername(), db.getResponseFilename());
        // The MIME decoder skips line breaks, so wrapped Base64 decodes as well.
        byte[] gz = Base64.getMimeDecoder().decode(Files.readAllBytes(file.toPath()));
        return new String(new GZIPInputStream(new ByteArrayInputStream(gz)).readAllBytes());
    }

    /** The view on screen: in the section shown, else in the activity. */
    private static View view(Activity a, int id) {
        // In TheoryActivity the visible fragment's views are searched first, so ids are found on
        // the section shown before anywhere else in the activity.
        View shown = a instanceof TheoryActivity ? ((TheoryActivity) a).getVisibleFragment().getView().findViewById(id) : null;
        return shown != null ? shown : a.findViewById(id);
    }

    private static void click(Activity a, int id) {
        view(a, id).performClick();
        // Idling after every click lets posted work finish before the test reads the screen.
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Activity a, int id) {
        return ((TextView) view(a, id)).getText().toString();
    }

    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    /** The view showing this text under root, or null. */
    private static View find(View root, String text) {
        // Depth-first in child order: the first TextView whose whole text equals the given text is
        // returned, the root included.
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) return root;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }
}
