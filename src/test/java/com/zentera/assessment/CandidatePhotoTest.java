/*
 * Robolectric tests of the candidate screen's capture dialogs and of CameraActivity, which saves
 * each photo with a timestamp, EXIF data and, when a fix exists, GPS. The DeviceCamera shadow
 * applies to every test. It posts the picture callback to the main looper and can make one camera
 * id fail to open. FullStorageBitmap is added only for the test in which compress fails.
 * loadSchedule resets the state that these shadows and the database singleton keep between tests,
 * then loads the stub schedule. The helpers open the candidate screen, answer the capture dialog,
 * open the camera once its surface exists, shoot, and return the result with the pause and resume
 * a device performs.
 */
package com.zentera.assessment;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.media.ExifInterface;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zentera.assessment.ciiskills.CameraActivity;
import com.zentera.assessment.ciiskills.CandidateListView;
import com.zentera.assessment.ciiskills.IntermediateActivity;
import com.zentera.assessment.ciiskills.PracticalActivity;
import com.zentera.assessment.ciiskills.TheoryActivity;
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
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLegacyBitmap;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.OutputStream;
import java.time.Duration;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.TimeZone;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The candidate screen asks for the candidate photo and identity card; the camera saves them. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CandidatePhotoTest.DeviceCamera.class)
public class CandidatePhotoTest {
    /** Robolectric's camera, but the picture comes back later on the main looper, as a device's does. */
    @Implements(Camera.class)
    public static class DeviceCamera extends ShadowCamera {
        /**
         * Because of the post, the capture click does not produce the picture at once; callers
         * must idle the main looper before the file and the result exist.
         */
        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            new Handler(Looper.getMainLooper()).post(() -> super.takePicture(shutter, raw, jpeg));
        }

        /** The id of a camera another app holds, -1 for none: opening it fails as on a device. */
        static int busy = -1;

        @Implementation
        protected static Camera open(int id) {
            if (id == busy) throw new RuntimeException("Fail to connect to camera service");
            // Any id other than busy falls through to Robolectric's open.
            return ShadowCamera.open(id);
        }

        /**
         * The no-argument open goes through open(0), so a busy id of 0 makes it fail too.
         */
        @Implementation
        protected static Camera open() {
            return open(0);
        }
    }

    private SqliteDbhelper db;

    @Before
    public void loadSchedule() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        // busy is static, so the value set by the busy-camera test must be cleared before each
        // test.
        DeviceCamera.busy = -1;
        // Camera 0 is registered as the back camera. busyFrontCameraLeavesCaptureWorking adds a
        // front camera as id 1.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        // the helper is a static singleton: let it open this test's own database
        ReflectionHelpers.setStaticField(SqliteDbhelper.class, "instance", null);
        db = SqliteDbhelper.getInstance(RuntimeEnvironment.getApplication());
        // The bare Activity from setupActivity is passed to ParseFromStorage together with the
        // stub schedule path.
        new ParseFromStorage(Robolectric.setupActivity(Activity.class), "stubs/schedules/1001.xml").execute();
        // The condition handed to Stub.waitFor is a non-empty qpid for candidate 100101 from the
        // parsed schedule.
        Stub.waitFor(() -> !db.getqpid("100101").isEmpty());
    }

    @Test
    public void theoryOpensOnlyAfterCandidatePhotoThenIdentityCard() throws Exception {
        ActivityController<IntermediateActivity> controller = openCandidate();
        IntermediateActivity screen = controller.get();
        assertTrue(((TextView) screen.findViewById(R.id.instructions)).getText().toString()
                .contains("Answer every theory question"));
        // The theory button raises the capture dialog, whose first button asks for the candidate
        // image.
        screen.findViewById(R.id.theoryBtn).performClick();
        Intent first = clickCapture(screen, "Candidate Image");
        String name = first.getStringExtra("filename");
        // The file name starts with the part, the kind of image, the candidate id and the batch
        // id.
        assertTrue(name, name.startsWith("Image-theory-startImage-100101-B1001-"));

        // taken where it is now 15 o'clock: the time keeps the 24-hour hour
        TimeZone zone = TimeZone.getDefault();
        // The offset makes local time 15 o'clock with the current UTC minutes. For example, at
        // 09:xx UTC the offset is +6; at 20:xx UTC it is -5.
        TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofHours(15 - LocalTime.now(ZoneOffset.UTC).getHour())));
        CameraActivity camera = takePhoto(first);
        // The default zone is restored right after the shot so that it does not shift anything
        // later.
        TimeZone.setDefault(zone);
        assertEquals(1, shadowOf(camera).getResultCode());
        assertTrue(camera.isFinishing());
        // without a location fix: the time in the overlay, the EXIF and the row, no GPS
        String time = db.getPictureTakenDateTime(name);
        assertFalse(time.isEmpty());
        // The substring from 11 to 13 is read as the hour: "15" is greater than "12", which a
        // 12-hour clock ("03") would not give.
        assertTrue(time, time.substring(11, 13).compareTo("12") > 0);
        assertEquals(time, ((EditText) camera.findViewById(R.id.timeStamp)).getText().toString());
        ExifInterface exif = new ExifInterface(photo(name).getPath());
        assertEquals(time, exif.getAttribute(ExifInterface.TAG_DATETIME));
        assertNull(exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE));
        // Without a fix, the coordinates are stored as empty strings.
        assertEquals("", db.getPictureLatitude(name));
        assertEquals("", db.getPictureLongitude(name));

        // The start image is recorded only after the result comes back, and only then does the
        // identity-card dialog appear.
        returnResult(controller, first);
        assertEquals(name, db.getTheoryStartImage("100101"));
        Intent second = clickCapture(screen, "Identity card");
        String identity = second.getStringExtra("filename");
        assertTrue(identity, identity.startsWith("Image-theory-identity-100101-B1001-"));
        takePhoto(second);
        returnResult(controller, second);
        assertEquals(identity, db.getTheoryIdentityImage("100101"));
        // After the second photo, TheoryActivity starts with the candidate id and an empty context
        // extra.
        Intent theory = shadowOf(screen).getNextStartedActivity();
        assertEquals(TheoryActivity.class.getName(), theory.getComponent().getClassName());
        assertEquals("100101", theory.getStringExtra("candidate"));
        assertEquals("", theory.getStringExtra("context"));
    }

    @Test
    public void practicalPhotosWithLocationFixCarryGpsThenPracticalOpens() throws Exception {
        // The fine-location permission and a last known GPS fix give the camera coordinates to
        // write.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(12.345);
        fix.setLongitude(-77.5);
        shadowOf(locationManager()).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        ActivityController<IntermediateActivity> controller = openCandidate();
        IntermediateActivity screen = controller.get();
        screen.findViewById(R.id.pracBtn).performClick();
        Intent first = clickCapture(screen, "Candidate Image");
        String name = first.getStringExtra("filename");
        takePhoto(first);
        float[] latLong = new float[2];
        // getLatLong reads back the EXIF GPS tags. The 1e-4 tolerance absorbs rounding from their
        // rational encoding.
        assertTrue(new ExifInterface(photo(name).getPath()).getLatLong(latLong));
        assertArrayEquals(new float[]{12.345f, -77.5f}, latLong, 1e-4f);
        // The database keeps each coordinate as the text of its double, for example "-77.5".
        assertEquals("12.345", db.getPictureLatitude(name));
        assertEquals("-77.5", db.getPictureLongitude(name));

        returnResult(controller, first);
        assertEquals(name, db.getPracticalStartImage("100101"));
        Intent second = clickCapture(screen, "Identity card");
        String identity = second.getStringExtra("filename");
        assertTrue(identity, identity.startsWith("Image-practical-identity-100101-B1001-"));
        takePhoto(second);
        returnResult(controller, second);
        assertEquals(identity, db.getPracticalIdentityImage("100101"));
        assertEquals(PracticalActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // no capture dialog is left over the candidate screen
        for (Dialog dialog : ShadowDialog.getShownDialogs()) assertFalse(dialog.isShowing());
    }

    @Test
    public void donePartsAreGreyedAndOpenNothing() {
        // Theory is marked done in the database before the screen opens.
        db.UpdateTheoryStatus("100101", "Y");
        IntermediateActivity screen = openCandidate().get();
        Button theory = screen.findViewById(R.id.theoryBtn);
        // A done part's button is not clickable, has the solid background colour checked below,
        // and shows no dialog when clicked.
        assertFalse(theory.isClickable());
        assertEquals(0xFF58ACFA, ((ColorDrawable) theory.getBackground()).getColor());
        int dialogs = ShadowDialog.getShownDialogs().size();
        theory.performClick();
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());

        Button practical = screen.findViewById(R.id.pracBtn);
        assertTrue(practical.isClickable());
        // a finished part greys its button through the completion callback
        AppUtils.getAssesmentCompletion().completed(true, "practical");
        assertFalse(practical.isClickable());
        assertEquals(0xFF58ACFA, ((ColorDrawable) practical.getBackground()).getColor());
    }

    @Test
    public void touchFocusDrawsItsSquareAndLocationOffIsReported() {
        // With both the GPS and network providers off, opening the camera shows the "Location is
        // off" dialog.
        shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locationManager()).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        CameraActivity camera = openCamera(new Intent().putExtra("filename", "Image-theory-startImage-100101-B1001-1.jpg"));
        AlertDialog off = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(off.isShowing());
        assertEquals("Location is off", ((TextView) off.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString());
        // The dialog's positive button starts the system location settings.
        off.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(camera).getNextStartedActivity().getAction());

        // A touch at (250, 300) draws a square of side 400 centred there: 250±200 gives 50..450
        // and 300±200 gives 100..500.
        camera.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 250, 300, 0));
        ShadowCanvas.RectPaintHistoryEvent square = drawnSquare(camera);
        assertEquals(50f, square.left, 0);
        assertEquals(100f, square.top, 0);
        assertEquals(450f, square.right, 0);
        assertEquals(500f, square.bottom, 0);
        assertEquals(Color.WHITE, square.paint.getColor());
        // A successful autofocus callback redraws the same square in green.
        shadowOf(CameraActivity.mCamera).invokeAutoFocusCallback(true, CameraActivity.mCamera);
        assertEquals(Color.GREEN, drawnSquare(camera).paint.getColor());
        // the square goes after 2 seconds
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(drawnSquare(camera));
    }

    @Test
    public void busyFrontCameraLeavesCaptureWorking() {
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        // A front camera is added at id 1 and marked busy, so switching to it fails to open.
        ShadowCamera.addCameraInfo(1, front);
        DeviceCamera.busy = 1;
        CameraActivity camera = openCamera(new Intent().putExtra("filename", "Image-theory-startImage-100101-B1001-1.jpg"));
        View capture = camera.findViewById(R.id.capture), swap = camera.findViewById(R.id.switchCamera);
        // After the failed switch, capture stays enabled. Switching back then lets a capture
        // finish with result 1.
        swap.performClick();
        capture.performClick();
        assertTrue(capture.isEnabled());
        swap.performClick();
        capture.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, shadowOf(camera).getResultCode());
    }

    /** Robolectric's bitmap, but its compress fails as a write to full storage does. */
    @Implements(Bitmap.class)
    public static class FullStorageBitmap extends ShadowLegacyBitmap {
        @Implementation
        protected boolean compress(Bitmap.CompressFormat format, int quality, OutputStream stream) {
            return false;
        }
    }

    @Test
    @Config(shadows = FullStorageBitmap.class)
    public void pictureNotWrittenIsNeitherStoredNorReported() {
        String name = "Image-theory-startImage-100101-B1001-1.jpg";
        // The folder B1001-missing is never created, so the shot yields result 0 and no timestamp
        // row.
        db.updateReponseFoldername("B1001-missing");
        assertEquals(0, shadowOf(takePhoto(new Intent().putExtra("filename", name))).getResultCode());
        assertEquals("", db.getPictureTakenDateTime(name));
        // Storage full: the folder is there, but the picture's write fails.
        db.updateReponseFoldername("B1001-full");
        // This time the folder exists, so only the failing compress makes the shot fail.
        assertTrue(new File(Environment.getExternalStorageDirectory()
                + RuntimeEnvironment.getApplication().getString(R.string.sdcardpath) + "B1001-full").mkdirs());
        assertEquals(0, shadowOf(takePhoto(new Intent().putExtra("filename", name))).getResultCode());
        assertEquals("", db.getPictureTakenDateTime(name));
    }

    private static LocationManager locationManager() {
        return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
    }

    /** The candidate list of batch B1001, its first row clicked. */
    private static ActivityController<IntermediateActivity> openCandidate() {
        // Clicking the first row starts IntermediateActivity, which is then built from that intent
        // and set up.
        CandidateListView list = Robolectric.buildActivity(CandidateListView.class,
                new Intent().putExtra("bid", "B1001")).setup().get();
        ((ListView) list.findViewById(R.id.candidateList)).performItemClick(null, 0, 0);
        return Robolectric.buildActivity(IntermediateActivity.class, shadowOf(list).getNextStartedActivity()).setup();
    }

    /** The camera's result as Android hands it back: the screen paused behind the camera, the result, then onResume. */
    private static void returnResult(ActivityController<IntermediateActivity> screen, Intent request) {
        // Pausing before the result and resuming after it lets the screen's resume handling see
        // the newly saved image.
        screen.pause();
        shadowOf(screen.get()).receiveResult(request, 1, null);
        screen.resume();
    }

    /** Clicks the button of the capture dialog on screen and returns the camera request it starts. */
    private static Intent clickCapture(IntermediateActivity screen, String button) {
        // The last AlertDialog that is still showing wins, so dialogs that were dismissed earlier
        // are ignored.
        AlertDialog prompt = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs())
            if (dialog.isShowing() && dialog instanceof AlertDialog) prompt = (AlertDialog) dialog;
        assertNotNull("no capture dialog on screen", prompt);
        Button capture = prompt.getButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(button, capture.getText().toString());
        capture.performClick();
        // Idling runs the click's posted work so that the camera request has been started.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(CameraActivity.class.getName(), request.intent.getComponent().getClassName());
        // Request code 1 is the one these capture requests use.
        assertEquals(1, request.requestCode);
        return request.intent;
    }

    /** Opens the camera as the system does once its preview surface exists. */
    private static CameraActivity openCamera(Intent intent) {
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, intent).setup().get();
        SurfaceView preview = camera.findViewById(R.id.cameraPreview);
        // The callbacks are copied first because surfaceCreated may change the list while it is
        // being iterated.
        for (SurfaceHolder.Callback callback : new ArrayList<>(shadowOf(preview).getFakeSurfaceHolder().getCallbacks()))
            callback.surfaceCreated(preview.getHolder());
        return camera;
    }

    private static CameraActivity takePhoto(Intent intent) {
        CameraActivity camera = openCamera(intent);
        camera.findViewById(R.id.capture).performClick();
        // Idling runs the picture callback that DeviceCamera posted, so the file and the result
        // exist when this method returns.
        shadowOf(Looper.getMainLooper()).idle();
        return camera;
    }

    private File photo(String name) {
        File file = new File(Environment.getExternalStorageDirectory()
                + RuntimeEnvironment.getApplication().getString(R.string.sdcardpath) + db.getResponseFoldername(), name);
        // A non-empty file shows that the picture was written into the current response folder.
        assertTrue(file.getPath(), file.length() > 0);
        return file;
    }

    /** The square the focus view draws now, or null. */
    private static ShadowCanvas.RectPaintHistoryEvent drawnSquare(CameraActivity camera) {
        // The focus view draws once onto a fresh 800x1280 canvas. The canvas shadow records the
        // rectangles drawn, and the last one is the square.
        Canvas canvas = new Canvas(Bitmap.createBitmap(800, 1280, Bitmap.Config.ARGB_8888));
        camera.findViewById(R.id.drawing_surface).draw(canvas);
        // If no rectangle was drawn, no square is showing.
        return shadowOf(canvas).getRectPaintHistoryCount() == 0 ? null : shadowOf(canvas).getLastDrawnRect();
    }
}
