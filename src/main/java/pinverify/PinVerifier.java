/*
 * interceptUrl returns true when it consumed one of the two end URLs and false for anything else.
 * Both are matched by prefix, so text after either URL still matches. On success with a password,
 * master-key creation runs on the thread pool and the activity's result is set only once it ends;
 * release cancels that work.
 */
package pinverify;

import android.app.Activity;
import android.os.AsyncTask;

import core.MasterKeyManager;

import logging.Logger;

import pin.LocalPin;

/**
 * Reads where the SMS verification page ends: "keybox://sms_verified" once the phone is verified,
 * then the account's master key is made behind the device's checked lock screen password (when
 * one is given) and the page closes with RESULT_OK; "keybox://sms_failed" closes it canceled.
 */
public class PinVerifier {
    static final String VERIFIED = "keybox://sms_verified";
    static final String FAILED = "keybox://sms_failed";

    private final Activity activity;
    private final LocalPin localPin;
    private final String appId;
    private AsyncTask<Void, Void, Boolean> task;

    public PinVerifier(Activity activity, LocalPin localPin, String appId) {
        this.activity = activity;
        this.localPin = localPin;
        this.appId = appId;
    }

    public boolean interceptUrl(String url) {
        if (url == null) {
            return false;
        }
        // Failure is checked first, and it ends the page without touching any key.
        if (url.startsWith(FAILED)) {
            activity.setResult(Activity.RESULT_CANCELED);
            activity.finish();
            return true;
        }
        if (!url.startsWith(VERIFIED)) {
            return false;
        }
        // With no checked password, no key is made and the page closes OK at once.
        if (localPin == null) {
            activity.setResult(Activity.RESULT_OK);
            activity.finish();
            return true;
        }
        task = new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... voids) {
                try {
                    MasterKeyManager manager = new MasterKeyManager(activity);
                    // An existing key is kept, and the page still closes OK.
                    if (manager.needCreateMasterKey()) {
                        manager.createMasterKey(localPin.pin);
                    }
                    return true;
                } catch (Exception e) {
                    Logger.error("PinVerifier", "create master key for " + appId + " failed", e);
                    return false;
                }
            }

            @Override
            protected void onPostExecute(Boolean ok) {
                activity.setResult(ok ? Activity.RESULT_OK : Activity.RESULT_CANCELED);
                activity.finish();
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return true;
    }

    /**
     * With cancel(true), onPostExecute no longer runs, so a canceled task never sets the result or
     * finishes the activity.
     */
    public void release() {
        if (task != null) {
            task.cancel(true);
        }
    }
}
