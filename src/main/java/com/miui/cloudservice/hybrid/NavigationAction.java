/*
 * Opens a geo: URI for the last of the given coordinate pairs in whatever app handles ACTION_VIEW
 * for it.
 */
package com.miui.cloudservice.hybrid;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

/**
 * Hands the last of the given points to a map app to navigate there.
 */
public class NavigationAction implements Runnable {
    final Activity activity;
    final double[] latitudes;
    final double[] longitudes;

    public NavigationAction(Activity activity, double[] latitudes, double[] longitudes) {
        this.activity = activity;
        this.latitudes = latitudes;
        this.longitudes = longitudes;
    }

    @Override
    public void run() {
        // Both arrays must be present, non-empty and the same length; otherwise nothing is opened.
        if (activity == null || latitudes == null || longitudes == null || latitudes.length == 0
                || latitudes.length != longitudes.length) {
            return;
        }
        // For latitudes {1.0, 2.5} and longitudes {3.0, 4.5}, only the last pair is used, giving
        // "geo:2.5,4.5?q=2.5,4.5".
        double latitude = latitudes[latitudes.length - 1];
        double longitude = longitudes[longitudes.length - 1];
        Uri uri = Uri.parse("geo:" + latitude + "," + longitude + "?q=" + latitude + "," + longitude);
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (ActivityNotFoundException e) {
            Log.e("NavigationAction", "no map app", e);
        }
    }
}
