/*
 * Callback receiving a finished AsyncTask and its boolean outcome.
 */
package com.xiaomi.cloudkit.filesync.session.helper;

import android.os.AsyncTask;

public interface ActionResultCallback {
    void onActionResult(AsyncTask task, boolean result);
}
