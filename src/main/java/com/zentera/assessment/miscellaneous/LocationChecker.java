/*
 * Shows a dialog only when neither the GPS nor the network provider is enabled, as reported by
 * LocationTracker.canGetLocation. When either provider is on, it returns without showing anything.
 */
package com.zentera.assessment.miscellaneous;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;

/**
 * Tells the user when location is off and offers the location settings.
 */
public class LocationChecker {
    private Activity activity;

    public LocationChecker(Activity activity) {
        this.activity = activity;
    }

    public void locationChecker() {
        if (new LocationTracker(activity).canGetLocation())
            return;
        // The Settings button opens the system location settings screen. Cancel has a null
        // listener, so that button only closes the dialog.
        new AlertDialog.Builder(activity)
                .setTitle("Location is off")
                .setMessage("Turn on location so that the picture records where it was taken.")
                .setPositiveButton("Settings", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                })
                .setNegativeButton("Cancel", null)
                .show();
    }
}
