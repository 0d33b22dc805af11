/*
 * Takes one photo with the device camera, stamps the capture date and time onto it, and saves it
 * as a JPEG in a per-response folder. It adds GPS and date EXIF tags, records the file in the
 * database and finishes with result 1. onCreate reads the target file name from the intent and
 * picks the back or front camera. The surface callback that onResume registers opens the camera
 * once the preview surface exists, and onPause or surface destruction releases it. Tapping capture
 * runs takePicture, which hands the JPEG bytes to mPicture. The static mCamera, isCamOpen and
 * safeToTakePicture are shared by these paths to keep one camera open and at most one capture in
 * flight.
 */
package com.zentera.assessment.ciiskills;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.hardware.Camera;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zentera.assessment.R;
import com.zentera.assessment.database.SqliteDbhelper;
import com.zentera.assessment.miscellaneous.DrawingView;
import com.zentera.assessment.miscellaneous.LocationChecker;
import com.zentera.assessment.miscellaneous.LocationTracker;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CameraActivity extends AppCompatActivity {

    /**
     * Static, so it is shared by every instance of this activity. It is null whenever no camera is
     * held, and takePicture uses that to decide between opening the camera and shooting.
     */
    public static Camera mCamera;
    private SurfaceView preview;
    private SurfaceHolder sHolder = null;
    private EditText timeStamp;
    /**
     * Set to 1 by a successful openCamera and to 0 by releaseCamera; it can also receive -1 when
     * openCamera fails. openCamera releases the current camera first when this is 1.
     */
    public int isCamOpen = 0;
    /**
     * type is "back" or "front". It chooses the picture-size rule and which camera info supplies
     * the rotation. date holds the timestamp of the latest capture, which goes into EXIF and the
     * database row.
     */
    private String filename, type, date;
    private ImageView switchCamera;
    private Rect touchRect;
    /**
     * takePicture does nothing while safeToTakePicture is false; it is cleared during a camera
     * switch and after a shot is requested. drawingViewSet gates the focus square drawn on touch.
     */
    private boolean drawingViewSet = true, safeToTakePicture;
    private SurfaceHolder.Callback callback;
    public Camera.Parameters params;
    private RelativeLayout capture;
    private DrawingView drawingView;
    /**
     * 0 opens camera id 0 and enables touch focus. 1 opens camera id 1 when a front camera exists.
     */
    private int mode;
    private SqliteDbhelper db;
    private View rootView;
    /**
     * 0.0 stands for no fix. Both coordinates must be nonzero before they are written to EXIF or
     * the database.
     */
    private double latitude=0.0, longitude=0.0;
    private LocationTracker mLocation;

    /**
     * Runs when the camera delivers the JPEG bytes. It makes sure the response folder exists,
     * overlays the timestamp, writes the file and tags it, then stores the row and finishes the
     * activity.
     */
    Camera.PictureCallback mPicture = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(byte[] data, Camera c) {
            // A stored name of "null" (any case) means no folder has been made yet, so one is
            // built and saved. Later pictures for the same response reuse the saved name.
            String foldername = db.getResponseFoldername();
            if (foldername.equalsIgnoreCase("null")) {
                String datestring = new SimpleDateFormat("dd-MM-yyyy").format(new Date());
                Cursor c1 = db.getDistinctBatch();
                // The folder name joins every distinct bid with "-" and appends the date and the
                // current millis. For example, bids B1 and B2 give "B1-B2-<dd-MM-yyyy>-<millis>".
                c1.moveToFirst();
                foldername = c1.getString(c1.getColumnIndex("bid"));
                while (c1.moveToNext()) {
                    foldername += "-" + c1.getString(c1.getColumnIndex("bid"));
                }
                foldername += "-" + datestring + "-" + String.valueOf(System.currentTimeMillis());
                /** Create the path to the directory */
                File myDir = new File(Environment.getExternalStorageDirectory()
                        + getResources().getString(R.string.sdcardpath) + foldername);
                /** Create the directory */
                try {
                    // A failed mkdirs is only logged here; the FileOutputStream below then fails
                    // and takes the error path.
                    if (!myDir.exists())
                        myDir.mkdirs();
                } catch (Exception e) {
                    Log.e("CameraError-->", Log.getStackTraceString(e));
                }
                c1.close();
                // Saving the name is what lets later captures skip this block and write into the
                // same folder.
                db.updateReponseFoldername(foldername);
            }
            // The decoded camera picture sets the size of the saved image; the stamp is drawn on
            // top of it.
            Bitmap bitmap_fromset = BitmapFactory.decodeByteArray(data, 0, data.length);
            // creates a Bitmap from EditText
            timeStamp.setDrawingCacheEnabled(true);
            // The EditText's drawing cache is copied, so the stamp shows whatever text takePicture
            // set just before shooting.
            Bitmap bitmap_fromtext = Bitmap.createBitmap(timeStamp.getDrawingCache());

            // draws the two bitmap to the canvas
            Bitmap bmOverlay = combineImages(bitmap_fromset, bitmap_fromtext);

            // copies the pixels of the combined bitmap into a buffer
            ByteBuffer buf = ByteBuffer.allocate(bmOverlay.getByteCount());
            bmOverlay.copyPixelsToBuffer(buf);

            /** Getting the response directory */
            File myDir = new File(Environment.getExternalStorageDirectory()
                    + getResources().getString(R.string.sdcardpath) + foldername);

            /** File for the captured image */
            File file = new File(myDir, filename);
            OutputStream out;
            try {
                // Throws if the folder is missing or cannot be written, which lands in the catch
                // below.
                out = new FileOutputStream(file);
                // compress returns false when the write fails, e.g. when storage is full.
                boolean written = bmOverlay.compress(Bitmap.CompressFormat.JPEG, 90, out);
                out.flush();
                out.close();
                // The stream is closed before the result is checked, so a failed compress raises
                // only after the file handle is released.
                if (!written)
                    throw new IOException("Picture not written: " + file);
                /** Inserting the image into the gallery */
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                // The media-scanner broadcast makes the new JPEG appear in the device gallery.
                Uri uri = Uri.fromFile(file);
                intent.setData(uri);
                sendBroadcast(intent);
            } catch (Exception e) {
                e.printStackTrace();
                // The picture was not saved: no row is stored and the caller gets 0, as when setup
                // fails.
                releaseCamera();
                // Result 0 tells the caller no picture was saved.
                setResult(0);
                finish();
                return;
            }

            try {
                // EXIF is added by reopening the JPEG already on disk, because compress writes no
                // tags.
                ExifInterface exif = new ExifInterface(file.getAbsolutePath());
                // A coordinate exactly 0.0 counts as no fix, so such points get no GPS tags.
                if(latitude!=0.0 && longitude!=0.0) {
                    // EXIF stores positive degrees/minutes/seconds; the hemisphere goes into the *_REF tags
                    double absLatitude = Math.abs(latitude), absLongitude = Math.abs(longitude);
                    // Example: latitude -12.5125 gives abs 12.5125, degrees 12, minutes
                    // floor(0.5125*60 = 30.75) = 30, and seconds (12.5125 - 12.5) * 3600000, about
                    // 45000. That is written over 1000 as 45 seconds, with ref "S".
                    int latitudeDegrees = (int) Math.floor(absLatitude);
                    int latitudeMinutes = (int) Math.floor((absLatitude - latitudeDegrees) * 60.0);
                    double latitudeSeconds = (absLatitude - (latitudeDegrees + latitudeMinutes / 60.0)) * 3600000;
                    int longitudeDegrees = (int) Math.floor(absLongitude);
                    int longitudeMinutes = (int) Math.floor((absLongitude - longitudeDegrees) * 60.0);
                    double longitudeSeconds = (absLongitude - (longitudeDegrees + longitudeMinutes / 60.0)) * 3600000;

                    exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, latitude<0?"S":"N");
                    exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, latitudeDegrees + "/1," + latitudeMinutes + "/1," + latitudeSeconds + "/1000");
                    exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, longitude<0?"W":"E");
                    exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, longitudeDegrees + "/1," + longitudeMinutes + "/1," + longitudeSeconds + "/1000");
                }
                // date has the "MM/dd/yyyy HH:mm:ss" form set in takePicture.
                exif.setAttribute(ExifInterface.TAG_DATETIME, date);
                exif.saveAttributes();
            } catch (IOException e) {
                // An EXIF failure is only logged; the picture is still recorded and the result is
                // still 1.
                Log.e("EXIFError--->", Log.getStackTraceString(e));
            }

            safeToTakePicture = true;
            mCamera.startPreview();
            // The camera is released before finishing so it is not left held by a closing
            // activity.
            releaseCamera();
            // Coordinates are stored as decimal strings, or as empty strings when there is no fix.
            if (latitude != 0.0 && longitude != 0.0) {
                db.AddImageFilename(filename, date, String.valueOf(latitude), String.valueOf(longitude));
            }else{
                db.AddImageFilename(filename, date, "", "");
            }
            rootView.setVisibility(View.GONE);
            // Result 1 tells the caller the picture was saved and recorded.
            setResult(1);
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen on and hides the status bar while the preview runs.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_camera);
        type = "back";
        rootView = findViewById(R.id.rootview);
        // The file name is used for the JPEG inside the response folder. Its text also decides the
        // camera choice and whether Back works.
        filename = getIntent().getStringExtra("filename");
        mode = 0;
        db = SqliteDbhelper.getInstance(getApplicationContext());
        // Location is read once, here; every capture in this activity uses these values.
        mLocation = new LocationTracker(this);
        if(mLocation.canGetLocation()){
            mLocation.getLocation();
            latitude = mLocation.getLatitude();
            longitude = mLocation.getLongitude();
            Log.e("location---->",latitude+" "+longitude);
        }
        try {
            drawingView = (DrawingView) findViewById(R.id.drawing_surface);
            preview = (SurfaceView) findViewById(R.id.cameraPreview);
            capture = (RelativeLayout) findViewById(R.id.capture);
            capture.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Disabled so a second tap cannot start another capture. takePicture
                    // re-enables it only when no picture is on its way; a saved picture finishes
                    // the activity instead.
                    capture.setEnabled(false);
                    takePicture();
                }
            });
            switchCamera = (ImageView) findViewById(R.id.switchCamera);
            // With no front camera the switch is hidden and mode stays 0.
            if (getFrontCameraId() == -1) {
                switchCamera.setVisibility(View.INVISIBLE);
            }else if (filename.contains("Image-Assessor") || filename.contains("Image-Facilitator")) {
                switchCamera.setVisibility(View.INVISIBLE);
                mode = 1;
                type = "front";
            }
            // Toggles mode and type, then reopens. openCamera releases the current camera itself
            // because isCamOpen is 1 while one is held.
            switchCamera.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Blocks captures while the camera is being swapped.
                    safeToTakePicture = false;
                    if (mode == 0) {
                        type = "front";
                        mode = 1;
                        try {
                            isCamOpen = openCamera();
                        } catch (Exception e) {
                            Log.e("CameraException-->", Log.getStackTraceString(e));
                            // After a failed open, any camera still held is released and opening
                            // is retried once. A second failure leaves no camera held; capture
                            // then tries to open it again.
                            releaseCamera();
                            try {
                                isCamOpen = openCamera();
                            } catch (Exception ex) {
                                Log.e("CameraException-->", Log.getStackTraceString(ex));
                            }
                        }
                    } else {
                        type = "back";
                        mode = 0;
                        try {
                            isCamOpen = openCamera();
                        } catch (Exception e) {
                            Log.e("CameraException-->", Log.getStackTraceString(e));
                            releaseCamera();
                            try {
                                isCamOpen = openCamera();
                            } catch (Exception ex) {
                                Log.e("CameraException-->", Log.getStackTraceString(ex));
                            }
                        }
                    }
                    safeToTakePicture = true;
                }
            });
            // When no front camera exists, this sets mode 1 while type stays "back". openCamera
            // still opens camera 0 then, because it checks for a front camera first.
            if (filename.contains("Image-Assessor")) {
                switchCamera.setVisibility(View.INVISIBLE);
                mode = 1;
            }
            // The holder is kept so onResume can register the surface callback on it.
            if (sHolder == null)
                sHolder = preview.getHolder();
            timeStamp = (EditText) findViewById(R.id.timeStamp);
            timeStamp.setDrawingCacheEnabled(true);
            new LocationChecker(this).locationChecker();
        }catch (Exception e){
            // Any failure while setting up the views ends the activity with result 0.
            setResult(0);
            finish();
        }
    }

    /**
     * Builds a new surface callback each call. onResume stores it in callback so releaseCamera can
     * unregister that same instance.
     */
    SurfaceHolder.Callback my_callback() {
        SurfaceHolder.Callback ob = new SurfaceHolder.Callback() {
            // The camera opens only here, once the surface exists, because setPreviewDisplay needs
            // a live holder.
            public void surfaceCreated(SurfaceHolder holder) {
                sHolder = holder;
                try {
                    isCamOpen = openCamera();
                    safeToTakePicture = true;
                } catch (Exception e) {
                    Log.e("CameraException-->", Log.getStackTraceString(e));
                    try {
                        // If mCamera is null this throws, and the exception is caught just below.
                        mCamera.release();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    // A second failure leaves no camera held; capture then tries to open it again.
                    try {
                        isCamOpen = openCamera();
                    } catch (Exception ex) {
                        Log.e("CameraException-->", Log.getStackTraceString(ex));
                    }
                    safeToTakePicture = true;
                }
            }

            // Releases the camera so it is not held without a surface to show the preview.
            public void surfaceDestroyed(SurfaceHolder holder) {
                releaseCamera();
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width,
                                       int height) {
            }
        };
        return ob;
    }

    @Override
    protected void onResume() {
        super.onResume();
        callback = my_callback();
        // A fresh callback is added on every resume. releaseCamera removes the stored one only
        // when a camera was held.
        sHolder.addCallback(callback);
        new LocationChecker(this).locationChecker();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releasing here also unregisters the callback. The next surfaceCreated after resume
        // reopens the camera.
        releaseCamera();
    }

    public void takePicture() {
        if (safeToTakePicture) {
            SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
            String currentDateandTime = sdf.format(new Date(System.currentTimeMillis()));
            date = currentDateandTime;
            // The text is set before shooting so the drawing cache read in mPicture shows this
            // capture's time. date keeps the same value for EXIF and the database.
            timeStamp.setText(currentDateandTime);
            try {
                // With no camera held, this call only opens the camera and takes no picture.
                if (mCamera == null) {
                    isCamOpen = openCamera();
                } else {
                    mCamera.takePicture(null, null, mPicture);
                    // Cleared until the activity finishes. The early return skips re-enabling
                    // capture while the picture is pending.
                    safeToTakePicture = false;
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // No picture is on its way, so capture can be tapped again.
            capture.setEnabled(true);
        }
    }

    /**
     * The output takes c's size, and s is drawn at the top-left corner with an identity matrix,
     * clipped to c. A 4000x3000 photo with a 600x80 stamp gives a 4000x3000 image with the stamp
     * in its top-left corner.
     */
    public Bitmap combineImages(Bitmap c, Bitmap s) {
        Bitmap cs = null;
        Matrix matrix = new Matrix();
        int width, height;
        width = c.getWidth();
        height = c.getHeight();
        cs = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        Canvas comboImage = new Canvas(cs);

        comboImage.drawBitmap(c, 0f, 0f, null);

        comboImage.drawBitmap(s, matrix, null);

        return cs;
    }

    @Override
    public void onBackPressed() {
        // Back is ignored when the file name contains "theory" or "practical"; otherwise the
        // default handling runs.
        if(!filename.contains("theory") && !filename.contains("practical"))
            super.onBackPressed();
    }

    /**
     * Returns 1 on success, or -1 when open returned null or the preview display could not be set.
     * Exceptions from Camera.open propagate to the caller, which may retry.
     */
    private int openCamera() {
        if (isCamOpen == 1)
            releaseCamera();

        // With a front camera present, mode picks id 0 or id 1; otherwise id 0 is used. Each
        // branch sets the stamp's text size before opening.
        if (getFrontCameraId() != -1) {
            if (mode == 0) {
                float textSize = TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_SP, 10,
                        getResources().getDisplayMetrics());
                timeStamp.setTextSize(textSize);
                mCamera = Camera.open(0);
            } else {
                float textSize = TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_SP, 10,
                        getResources().getDisplayMetrics());
                timeStamp.setTextSize(textSize);
                mCamera = Camera.open(1);
            }
        } else {
            float textSize = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_SP, 10,
                    getResources().getDisplayMetrics());
            timeStamp.setTextSize(textSize);
            mCamera = Camera.open(0);
        }
        if (mCamera == null) {
            return -1;
        }
        params = mCamera.getParameters();
        // Rotates the preview by 90 degrees for portrait display.
        mCamera.setDisplayOrientation(90);

        // Keeps the preview size with the largest area. For example, between 640x480 (307200) and
        // 1280x720 (921600), 1280x720 wins.
        List<Camera.Size> sizes = params.getSupportedPreviewSizes();
        Camera.Size optimalSize = sizes.get(0);
        for (int i = 1; i < sizes.size(); i++) {
            if ((sizes.get(i).width * sizes.get(i).height) > (optimalSize.width * optimalSize.height)) {
                optimalSize = sizes.get(i);
            }
        }

        params.setPreviewSize(optimalSize.width, optimalSize.height);

        // The front camera takes the widest supported picture size. The back camera prefers the
        // first size at least 2048 wide and falls back to the widest.
        if(type.equalsIgnoreCase("front"))
            params.setPictureSize(getSupportedPictureSize(params).width,getSupportedPictureSize(params).height);
        else {
            if (getBestPictureSize(params) != null)
                params.setPictureSize(getBestPictureSize(params).width, getBestPictureSize(params).height);
            else
                params.setPictureSize(getSupportedPictureSize(params).width, getSupportedPictureSize(params).height);
        }
        int result = 0;
        try {
            params.set("jpeg-quality", 90);
            params.setPictureFormat(PixelFormat.JPEG);
            Camera.CameraInfo info = new Camera.CameraInfo();
            if(type.equalsIgnoreCase("back"))
                Camera.getCameraInfo(0, info);
            else
                Camera.getCameraInfo(1, info);
            // Normalises the sensor orientation into 0..359, so 270 stays 270, and setRotation
            // applies it to the saved JPEG.
            result = (info.orientation + 360) % 360;
            params.setRotation(result);
            mCamera.setParameters(params);
            mCamera.setParameters(params);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        try {
            // If the preview cannot be attached, the camera is released and -1 returned, leaving
            // mCamera null.
            mCamera.setPreviewDisplay(sHolder);
        } catch (IOException e) {
            mCamera.release();
            mCamera = null;
            return -1;
        }
        mCamera.startPreview();

        // Marks the camera as held and ready to shoot.
        isCamOpen = 1;
        safeToTakePicture = true;
        return isCamOpen;
    }

    /**
     * Stops the preview, frees the camera and unregisters the surface callback so surface events
     * no longer reopen it. With no camera held it only resets isCamOpen to 0.
     */
    public void releaseCamera() {
        if (mCamera != null) {
            mCamera.stopPreview();
            mCamera.setPreviewCallback(null);
            mCamera.release();
            mCamera = null;

            preview.getHolder().removeCallback(callback);
        }
        isCamOpen = 0;
    }

    /**
     * Returns the index of the first front-facing camera, or -1 if there is none.
     */
    private int getFrontCameraId() {
        Camera.CameraInfo ci = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, ci);
            if (ci.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) return i;
        }
        return -1;
    }

    /**
     * Returns the widest supported picture size; on equal widths the earlier entry wins. The
     * loop's first step compares entry 0 with itself.
     */
    private Camera.Size getSupportedPictureSize(Camera.Parameters params) {
        List<Camera.Size> supportedPictureSizes = params.getSupportedPictureSizes();
        Camera.Size maxSize = supportedPictureSizes.get(0);
        for (int i = 0; i < supportedPictureSizes.size(); i++) {
            Camera.Size size = supportedPictureSizes.get(i);
            if (size.width > maxSize.width)
                maxSize = supportedPictureSizes.get(i);
        }
        return maxSize;
    }

    /**
     * Returns the first size in list order that is at least 2048 wide, not necessarily the
     * largest, or null if none is. For a list ordered 4000, 3264, 2048 wide this picks 4000; for
     * the reverse order it picks 2048.
     */
    private Camera.Size getBestPictureSize(Camera.Parameters params) {
        List<Camera.Size> supportedPictureSizes = params.getSupportedPictureSizes();

        // first supported size that is at least 2048 pixels wide
        Camera.Size bestSize = null;
        for (Camera.Size size : supportedPictureSizes) {
            if (2048 <= size.width) {
                bestSize = size;
                break;
            }
        }
        return bestSize;
    }

    /**
     * When focus succeeds the square is redrawn as focused. The focus mode is then set back to
     * continuous picture focus and the touch areas are cleared.
     */
    Camera.AutoFocusCallback myAutoFocusCallback = new Camera.AutoFocusCallback() {

        @Override
        public void onAutoFocus(boolean success, Camera camera) {
            if (success) {
                drawingView.setHaveTouch(true, touchRect, true);
                drawingView.invalidate();
            }
            try{
                if(params.getFocusMode() != Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE) {
                    params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                    if (params.getMaxNumFocusAreas() > 0) {
                        params.setFocusAreas(null);
                    }
                    camera.setParameters(params);
                    camera.startPreview();
                }
            }catch (Exception e){
                Log.e("Exception-->",Log.getStackTraceString(e));
            }
        }
    };

    /**
     * Works only in mode 0. The rect is already in the camera's -1000..1000 space and gets the
     * maximum weight of 1000.
     */
    public void doTouchFocus(final Rect tfocusRect) {
        try {
            if (mode == 0) {
                List<Camera.Area> focusList = new ArrayList<Camera.Area>();
                Camera.Area focusArea = new Camera.Area(tfocusRect, 1000);
                focusList.add(focusArea);

                params.setFocusAreas(focusList);
                params.setMeteringAreas(focusList);
                try {
                    // Any focus run in progress is cancelled before the new areas are applied.
                    mCamera.cancelAutoFocus();
                    mCamera.setParameters(params);
                    mCamera.autoFocus(myAutoFocusCallback);
                }catch (Exception e){
                    Log.e("ParamException-->",Log.getStackTraceString(e));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touch focus works only in mode 0.
        if (mode == 0) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                float x = event.getX();
                float y = event.getY();
                // A 400x400 pixel square centred on the touch, in preview view coordinates, used
                // for drawing.
                this.touchRect = new Rect((int) (x - 200), (int) (y - 200),
                        (int) (x + 200), (int) (y + 200));
                // map view coordinates to the camera's -1000..1000 focus area space
                Rect newRect = new Rect(touchRect.left * 2000 / preview.getWidth() - 1000, touchRect.top * 2000 / preview.getHeight() - 1000,
                        touchRect.right * 2000 / preview.getWidth() - 1000, touchRect.bottom * 2000 / preview.getHeight() - 1000);
                // Example: on a 1080-wide preview, a touch at x=540 gives left 340, mapped to
                // 680000/1080 - 1000 = -371, and right 740, mapped to 1480000/1080 - 1000 = 370.
                this.doTouchFocus(newRect);

                if (drawingViewSet == true) {
                    drawingView.setHaveTouch(true, touchRect, false);
                    drawingView.invalidate();

                    // The square is cleared after 2000 ms.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            drawingView.setHaveTouch(false, new Rect(0, 0, 0, 0), false);
                            drawingView.invalidate();
                        }
                    }, 2000);
                }
            }
        }
        // Returns false, so the touch is not reported as consumed.
        return false;
    }
}
