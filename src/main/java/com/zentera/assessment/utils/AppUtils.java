/*
 * Static helpers shared across the app, with no instance state of their own. Two public static
 * fields hold the latest MtfResponse and AssesmentCompletion for the whole process, set and read
 * through their accessors. The preference helpers all work on one private file named by
 * AppConstants.MY_PREFS_NAME, so keys written by saveData are the ones getValue returns and
 * deleteSharedPref wipes every key at once. The rest wrap platform services: an image dialog, a
 * running-service check, a connectivity check and reading one frame from a video.
 */
package com.zentera.assessment.utils;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.zentera.assessment.R;
import com.zentera.assessment.ciiskills.AssesmentCompletion;
import com.zentera.assessment.ciiskills.MtfResponse;

import java.util.HashMap;

public class AppUtils {

    /**
     * Static, so the value lasts only as long as the process; reading before any set returns null.
     */
    public static MtfResponse mtfResponse;
    public static AssesmentCompletion assesmentCompletion;

    public static void setMtfResponse(MtfResponse res) {
        mtfResponse = res;
    }

    public static MtfResponse getMtfResponse() {
        return mtfResponse;
    }

    public static void showImagePopup(Context context, Bitmap bitmap) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View view = layoutInflater.inflate(R.layout.popup_image, null);
        final AlertDialog alertDialog = new AlertDialog.Builder(context).create();
        alertDialog.setView(view);
        // With cancelling turned off, Back and taps outside do not close the dialog; only the
        // close button below dismisses it.
        alertDialog.setCancelable(false);

        view.findViewById(R.id.close_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        ImageView imageView = (ImageView) view.findViewById(R.id.popup_image);

        imageView.setImageBitmap(bitmap);

        // Size the dialog window to wrap its content.
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        // Copying the current attributes first keeps the window's other settings and changes only
        // width and height.
        layoutParams.copyFrom(alertDialog.getWindow().getAttributes());
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        alertDialog.show();
        // Applied after show(), so the new size takes effect on the displayed window.
        alertDialog.getWindow().setAttributes(layoutParams);
    }

    public static boolean isMyServiceRunning(Class<?> serviceClass, Context ctx) {
        ActivityManager manager = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        // Compares fully qualified class names, so a class of the same simple name in another
        // package does not match.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    public static boolean isDeviceOnline(Context ctx) {
        ConnectivityManager connMgr = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when there is no active network, which counts as
        // offline.
        if (networkInfo != null && networkInfo.isConnected()) {
            return true;
        } else {
            return false;
        }
    }

    public static void saveData(Context ctx, String key, String value) {
        SharedPreferences.Editor editor = ctx.getSharedPreferences(AppConstants.MY_PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.putString(key, value);
        // apply() updates the in-memory values at once and writes to disk in the background, so a
        // getValue right after sees the new value.
        editor.apply();
    }

    public static String getValue(Context ctx, String key) {
        SharedPreferences prefs = ctx.getSharedPreferences(AppConstants.MY_PREFS_NAME, Context.MODE_PRIVATE);
        // Returns null when the key was never saved or has been removed.
        return prefs.getString(key, null);
    }

    public static void deleteSharedPref(Context ctx) {
        ctx.getSharedPreferences(AppConstants.MY_PREFS_NAME, Context.MODE_PRIVATE).edit().clear().apply();
    }

    public static void deleteMtf(Context ctx, String mtf) {
        // Removes only the key passed as mtf and leaves all other saved values.
        ctx.getSharedPreferences(AppConstants.MY_PREFS_NAME, Context.MODE_PRIVATE).edit().remove(mtf).apply();
    }

    public static Bitmap retriveVideoFrameFromVideo(String videoPath) throws Throwable {
        Bitmap bitmap = null;
        MediaMetadataRetriever mediaMetadataRetriever = null;
        try {
            mediaMetadataRetriever = new MediaMetadataRetriever();
            // From API 14 the overload with a header map is used; the empty map adds no headers.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
                mediaMetadataRetriever.setDataSource(videoPath, new HashMap<String, String>());
            else
                mediaMetadataRetriever.setDataSource(videoPath);
            // Without a time argument the retriever picks a representative frame; a null result is
            // returned as is.
            bitmap = mediaMetadataRetriever.getFrameAtTime();
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception is logged and rethrown as a plain Throwable with its message appended,
            // so callers must catch Throwable.
            throw new Throwable("Exception in retriveVideoFrameFromVideo(String videoPath)"
                    + e.getMessage());

        } finally {
            // Runs on success and failure alike; the null check covers a constructor that threw
            // before assignment.
            if (mediaMetadataRetriever != null) {
                mediaMetadataRetriever.release();
            }
        }
        return bitmap;
    }

    public static void setAssesmentCompletion(AssesmentCompletion completion) {
        // Overwrites any earlier value; the getter returns the last one stored, or null if none
        // was.
        assesmentCompletion = completion;
    }

    public static AssesmentCompletion getAssesmentCompletion() {
        return assesmentCompletion;
    }
}
