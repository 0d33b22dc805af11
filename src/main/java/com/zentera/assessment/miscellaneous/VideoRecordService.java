/*
 * Runs a draggable floating camera preview as an overlay window that expands on tap and records
 * video into the current response folder. onCreate opens the camera, builds the overlay and wires
 * the touch and button handlers. The output name must come through onStart or SetFilename before
 * the first recording, because prepareMediaRecorder builds the path from it and from the folder
 * name in the database. Each start or stop flips the recording flag, drives a one-second timer on
 * customHandler and posts a status broadcast through sendUpdates. After a stop, a background
 * thread writes a JPEG thumbnail beside the video and stores its name in the database, and both
 * files are sent to the media scanner.
 */
package com.zentera.assessment.miscellaneous;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zentera.assessment.R;
import com.zentera.assessment.database.SqliteDbhelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

public class VideoRecordService extends Service {
    /**
     * Action of the broadcast sent by DisplayLoggingInfo, whose "status" extra is "true" or
     * "false" from recording.toString() and whose "filename" extra is the current output name.
     */
    public static final String BROADCAST_ACTION = "com.zentera.assessment.miscellaneous.VideoRecordService";
    private static final String TAG = "Video Record Service";
    /**
     * Created on the thread that builds the service, so sendUpdates runs on that thread's queue.
     */
    private final Handler handler = new Handler();
    /**
     * Elapsed recording time, measured against startTime with uptimeMillis, which does not count
     * deep sleep.
     */
    long timeInMilliseconds = 0, startTime;
    Handler customHandler = new Handler();
    /**
     * Full path of the latest recording, set in prepareMediaRecorder and read after a stop by the
     * thumbnail thread, the scanner broadcast and the failed-stop cleanup.
     */
    String filepath;
    private Camera myCamera;
    private MyCameraSurfaceView preview;
    /**
     * recording is true only between a successful start and the following stop; flag becomes true
     * once the current touch gesture has moved the window, so its release is not taken as a tap.
     */
    private Boolean recording, flag;
    private MediaRecorder mediaRecorder;
    private int dx, dy;
    private ImageView recordIcon, recordingIcon;
    private ImageButton minimize;
    private RelativeLayout start;
    private WindowManager windowManager;
    private FrameLayout layout;
    private View myview;
    private WindowManager.LayoutParams params;
    /**
     * Pixel size of the collapsed overlay.
     */
    private int smalWidth, smallHeight;
    private LayoutInflater inflater;
    private String videoFilename;
    /**
     * 0 while the overlay is collapsed, 1 while it fills the screen.
     */
    private int fullScreen;
    TextView tvTimer;
    private SqliteDbhelper db;
    private final IBinder binder = new MyBinder();

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Lets a bound client change the output name; it takes effect at the next
     * prepareMediaRecorder.
     */
    public void SetFilename(String filename) {
        videoFilename = filename;
    }

    @Override
    public void onStart(Intent intent, int startid) {
        super.onStart(intent, startid);
        // The filename extra sets the output name that prepareMediaRecorder appends to the
        // response folder, so it must arrive before the first recording starts.
        // A sticky restart passes no intent; the name then stays as it was.
        if (intent != null)
            videoFilename = intent.getStringExtra("filename");
        Log.e("vrs 1", String.valueOf(videoFilename));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The service starts collapsed and not recording.
        fullScreen = 0;
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        db = SqliteDbhelper.getInstance(VideoRecordService.this);
        recording = false;
        // Converts 120 by 72 dp to pixels; at a density of 2.0 this gives 240 by 144.
        smalWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 120, getResources().getDisplayMetrics());
        smallHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 72, getResources().getDisplayMetrics());

        // Inflated with no parent, because the view is attached to the window manager rather than
        // to a layout.
        myview = inflater.inflate(R.layout.record_service_layout, null);

        layout = myview.findViewById(R.id.preview);
        minimize = myview.findViewById(R.id.minimize);
        // The controls stay hidden while collapsed and are shown by a tap in the touch listener.
        minimize.setVisibility(View.GONE);
        recordIcon = myview.findViewById(R.id.recordIcon);
        recordingIcon = myview.findViewById(R.id.recording);
        recordingIcon.setVisibility(View.GONE);
        tvTimer = myview.findViewById(R.id.timerText);
        start = myview.findViewById(R.id.record);
        start.setVisibility(View.GONE);

        start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Starting needs a prepared recorder; if start throws, the recorder is released
                // and the camera relocked so the preview keeps it.
                if (recording == false) {
                    if (prepareMediaRecorder()) {
                        try {
                            mediaRecorder.start();
                            startTimer();
                            recording = true;
                            // Broadcasts the new "true" status.
                            handler.post(sendUpdates);
                            recordIcon.setImageResource(R.drawable.ic_stop);
                            recordingIcon.setVisibility(View.VISIBLE);

                            Animation startAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.recording_blink);
                            recordingIcon.startAnimation(startAnimation);
                        } catch (Exception e) {
                            Log.e(TAG, Log.getStackTraceString(e));
                            releaseMediaRecorder();
                            // Takes back the camera that prepareMediaRecorder unlocked for the
                            // recorder.
                            myCamera.lock();
                        }
                    }
                } else {
                    try {
                        // MediaRecorder.stop throws a RuntimeException when no valid data was
                        // recorded, for example when stopped right after starting; the catch below
                        // then deletes the output file.
                        mediaRecorder.stop();
                        stopTimer();
                        releaseMediaRecorder();
                        recording = false;
                        recordIcon.setImageResource(R.drawable.ic_record);
                        handler.post(sendUpdates);
                        recordingIcon.setVisibility(View.INVISIBLE);
                        recordingIcon.clearAnimation();

                        // Thumbnail extraction reads the finished video, so it runs off the main
                        // thread.
                        Thread thread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                Bitmap thumb = ThumbnailUtils.createVideoThumbnail(filepath,
                                        MediaStore.Images.Thumbnails.MICRO_KIND);
                                // Swaps the extension to place the thumbnail beside the video,
                                // e.g. ".../r1/q3.mp4" becomes ".../r1/q3.jpg"; every ".mp4" in
                                // the path is replaced.
                                String imageFileName = filepath.replace(".mp4", ".jpg");
                                File imageFile = new File(imageFileName);
                                try {
                                    OutputStream outStream = new FileOutputStream(imageFile);
                                    thumb.compress(Bitmap.CompressFormat.JPEG, 90,
                                            outStream);
                                    outStream.flush();
                                    outStream.close();
                                    // The database gets the bare file name, not the full path.
                                    String thumbFilename = videoFilename.replace(".mp4", ".jpg");
                                    db.AddImageFilename(thumbFilename, "", "", "");
                                    Intent intent1 = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                                    intent1.setData(Uri.fromFile(new File(imageFileName)));
                                    sendBroadcast(intent1);
                                } catch (Exception e) {
                                    Log.e(TAG, Log.getStackTraceString(e));
                                }
                            }
                        });
                        thread.start();
                        // The video is announced at once; the thumbnail is announced from the
                        // thread after it is written.
                        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                        Uri uri = Uri.fromFile(new File(filepath));
                        intent.setData(uri);
                        sendBroadcast(intent);
                    } catch (RuntimeException e) {
                        // A stop that failed leaves no usable file, so it is removed and the
                        // controls return to the idle state.
                        File file = new File(filepath);
                        file.delete();
                        releaseMediaRecorder();
                        recording = false;
                        recordIcon.setImageResource(R.drawable.ic_record);
                        handler.post(sendUpdates);
                        recordingIcon.setVisibility(View.INVISIBLE);
                        recordingIcon.clearAnimation();
                    }
                }
            }

        });
        minimize.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Returns to the collapsed size while keeping the dragged position in params.x and
                // params.y.
                params.width = smalWidth;
                params.height = smallHeight;
                minimize.setVisibility(View.GONE);
                start.setVisibility(View.GONE);
                recordingIcon.setVisibility(View.GONE);
                windowManager.updateViewLayout(myview, params);
                fullScreen = 0;
            }
        });
        // Camera.open() opens the first back-facing camera and returns null when there is none.
        myCamera = Camera.open();
        if (myCamera == null) {
            Toast.makeText(getApplicationContext(), "Failed to start Camera", Toast.LENGTH_LONG).show();
        }
        // The preview surface is also handed to the recorder as its preview display in
        // prepareMediaRecorder.
        preview = new MyCameraSurfaceView(getApplicationContext(), myCamera);
        layout.addView(preview);

        // From Android O, overlays must use TYPE_APPLICATION_OVERLAY; older versions use
        // TYPE_PHONE. FLAG_NOT_FOCUSABLE leaves key input to the windows behind.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            params = new WindowManager.LayoutParams(smalWidth, smallHeight, WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        } else {
            params = new WindowManager.LayoutParams(smalWidth, smallHeight, WindowManager.LayoutParams.TYPE_PHONE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        }
        params.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        params.gravity = Gravity.TOP | Gravity.LEFT;        //Initially view will be added to top-left corner
        // Starts 100 by 150 pixels from the top-left corner.
        params.x = 100;
        params.y = 150;

        //Add the view to the window
        try {
            // If adding fails, for example without overlay permission, the error is logged and the
            // service runs with no window.
            windowManager.addView(myview, params);
        } catch (Exception e) {
            Log.e("vdo record", e.getMessage());
        }

        // Tells a tap from a drag: a release with no movement expands the overlay, and any
        // movement drags it.
        myview.setOnTouchListener(new View.OnTouchListener() {

            private int initialX;
            private int initialY;
            private float initialTouchX;
            private float initialTouchY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Saves the window and finger positions at touch down; moves are measured
                        // from these, so the window follows the finger without accumulating
                        // rounding error.
                        initialX = params.x;
                        initialY = params.y;
                        initialTouchX = event.getRawX();
                        initialTouchY = event.getRawY();
                        flag = false;
                        return true;
                    case MotionEvent.ACTION_UP:
                        // A tap only expands a collapsed overlay; collapsing is left to the
                        // minimize button. The recording icon reappears when a recording is
                        // running.
                        if (!flag && fullScreen == 0) {
                            params.width = WindowManager.LayoutParams.MATCH_PARENT;
                            params.height = WindowManager.LayoutParams.MATCH_PARENT;
                            windowManager.updateViewLayout(myview, params);
                            minimize.setVisibility(View.VISIBLE);
                            start.setVisibility(View.VISIBLE);
                            if (recording)
                                recordingIcon.setVisibility(View.VISIBLE);
                            fullScreen = 1;
                        }
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        dy = (int) (event.getRawY() - initialTouchY);
                        dx = (int) (event.getRawX() - initialTouchX);
                        // While neither offset reaches 1 pixel the view is not moved and flag
                        // stays false, so the release still counts as a tap.
                        if (Math.abs(dx) < 1 && Math.abs(dy) < 1) {
                            return true;
                        }
                        // With the window at (100,150) and touch down at (300,400), a move to
                        // (350,420) places the window at (150,170).
                        params.x = initialX + (int) (event.getRawX() - initialTouchX);
                        params.y = initialY + (int) (event.getRawY() - initialTouchY);
                        windowManager.updateViewLayout(myview, params);
                        flag = true;
                        return true;
                }
                return false;
            }
        });
    }

    /**
     * Sends the status broadcast described at BROADCAST_ACTION.
     */
    private void DisplayLoggingInfo() {
        Intent intent = new Intent(BROADCAST_ACTION);
        intent.putExtra("status", recording.toString());
        Log.e("ccccc", "DisplayLoggingInfo: " + videoFilename);
        intent.putExtra("filename", videoFilename);
        sendBroadcast(intent);
    }

    @SuppressLint("SdCardPath")
    private boolean prepareMediaRecorder() {
        // releaseMediaRecorder sets the field to null, so each recording after a release gets a
        // new recorder.
        if (mediaRecorder == null)
            mediaRecorder = new MediaRecorder();

        try {
            // The camera must be unlocked before setCamera so the recorder can use it; a failure
            // here is only printed.
            myCamera.unlock();
        } catch (Exception e) {
            e.printStackTrace();
        }
        mediaRecorder.setCamera(myCamera);
        // MediaRecorder requires sources before the output format and encoders after it, so this
        // order must be kept.
        mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);

        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        String foldername = db.getResponseFoldername();
        // Joins external storage, the sdcardpath string resource, the folder from the database and
        // the file name; with folder "r1" and name "q3.mp4" the path ends in "r1/q3.mp4".
        filepath = Environment.getExternalStorageDirectory().getPath() + getResources().getString(R.string.sdcardpath) + foldername + "/" + videoFilename;
        mediaRecorder.setOutputFile(filepath);
        mediaRecorder.setPreviewDisplay(preview.getHolder().getSurface());
        try {
            mediaRecorder.prepare();
        } catch (IllegalStateException e) {
            releaseMediaRecorder();
            Log.e("exception1--->", Log.getStackTraceString(e));
            return false;
        } catch (IOException e) {
            releaseMediaRecorder();
            Log.e("exception2--->", Log.getStackTraceString(e));
            return false;
        } catch (Exception e) {
            Log.e("exception3--->", Log.getStackTraceString(e));
        }
        return true;
    }

    private void releaseMediaRecorder() {
        if (mediaRecorder != null) {
            // Reset and release free the recorder's resources, and nulling the field lets the next
            // prepare create a new one.
            mediaRecorder.reset();
            mediaRecorder.release();
            mediaRecorder = null;
        }
    }

    /**
     * Releases the camera opened in onCreate; onDestroy only removes the overlay, so a client must
     * call this.
     */
    public void ReleaseCameraView() {
        if (myCamera != null)
            myCamera.release();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (myview != null)
            windowManager.removeView(myview);
    }

    /**
     * Posted to handler after each start and stop so that the broadcast carries the updated
     * recording flag.
     */
    private final Runnable sendUpdates =
            new Runnable() {
                public void run() {
                    DisplayLoggingInfo();
                }
            };

    /**
     * Formats a duration as a time of day in GMT so no zone offset shifts it; 3,725,000 ms gives
     * "01:02:05", and 24 hours or more wraps, since HH is the hour of the day.
     */
    public static String getDateFromMillis(long duration) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss");
        dateFormat.setTimeZone(TimeZone.getTimeZone(("GMT")));
        return dateFormat.format(duration);
    }

    public void startTimer() {
        startTime = SystemClock.uptimeMillis();
        // A delay of 0 runs the first tick at once, showing 00:00:00.
        customHandler.postDelayed(updateTimerThread, 0);
    }

    public void stopTimer() {
        // Stops the ticks but keeps the last value on screen; resetTimer clears it.
        customHandler.removeCallbacks(updateTimerThread);
    }

    public void resetTimer() {
        tvTimer.setText("00:00:00");
    }

    //Video timer
    private Runnable updateTimerThread = new Runnable() {
        public void run() {
            // Each tick recomputes from startTime instead of adding 1000, so handler delays do not
            // build up in the display.
            timeInMilliseconds = SystemClock.uptimeMillis() - startTime;
            tvTimer.setText(getDateFromMillis(timeInMilliseconds));
            customHandler.postDelayed(this, 1000);
        }
    };

    /**
     * Gives in-process clients bound through onBind direct access to the service instance.
     */
    public class MyBinder extends Binder {
        public VideoRecordService getService() {
            return VideoRecordService.this;
        }
    }
}
