/*
 * Starts UploadService whenever this receiver gets a broadcast and the device is online; the
 * intent's action is not checked, and nothing happens offline.
 */
package com.zentera.assessment.upload;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.content.ContextCompat;

import com.zentera.assessment.utils.AppUtils;

public class UploadReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent i) {
        if (AppUtils.isDeviceOnline(context)) {
            // From Android O on, a background app must start a foreground service, which then has
            // to call startForeground within a few seconds.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                ContextCompat.startForegroundService(context, new Intent(context, UploadService.class));
            } else {
                context.startService(new Intent(context, UploadService.class));
            }

        }
    }
}
