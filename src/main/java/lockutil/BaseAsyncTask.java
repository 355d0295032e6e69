/*
 * Reads the signed-in account's stored PIN, lock type and lock version, posts them with the device
 * id through Request.securePost, and reports the outcome as a Boolean from the background thread.
 * Every failure path returns false; only a missing PIN returns true without a request.
 */
package lockutil;

import android.accounts.Account;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.xiaomi.micloudsdk.request.utils.Request;

import i3.LockScreenAccountStore;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import miui.accounts.ExtraAccountManager;
import miui.net.CloudManager;

import org.json.JSONObject;

/** Uploads the account's saved lock-screen PIN, lock type and version to the cloud; true when the server kept them. */
public class BaseAsyncTask extends AsyncTask<Void, Void, Boolean> {
    /**
     * A single-thread executor runs the tasks handed to it one at a time, in order.
     */
    public static final Executor executor = Executors.newSingleThreadExecutor();
    private static final String URL = "https://api.cloud.example/mic/keybag/v1/user/%s/lockscreen/pin";
    private final Context context;

    public BaseAsyncTask(Context context) {
        // Keeps the application context so a running task holds no activity.
        this.context = context.getApplicationContext();
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        Account account = ExtraAccountManager.getXiaomiAccount(context);
        if (account == null) {
            // Having no signed-in account counts as a failed upload.
            return false;
        }
        String pin = LockScreenAccountStore.getSecretPin(context, account.name);
        if (pin == null) {
            // nothing to upload
            return true;
        }
        try {
            Map<String, String> body = new HashMap<>();
            body.put("pin", pin);
            body.put("lockType", String.valueOf(LockScreenAccountStore.getLockType(context, account.name)));
            body.put("lockVersion", String.valueOf(LockScreenAccountStore.getLockVersion(context, account.name)));
            body.put("deviceId", CloudManager.getDeviceId(context));
            // The account name fills the URL's one %s placeholder.
            JSONObject answer = new JSONObject(Request.securePost(String.format(URL, account.name), body));
            // Succeeds only when the JSON reply has code 0; a reply without a code reads as -1 and
            // fails.
            return answer.optInt("code", -1) == 0;
        } catch (Exception e) {
            // Network, server and JSON parsing errors all end here, are logged and become false
            // instead of propagating.
            Log.e("PinUploadTask", "upload lock screen pin failed", e);
            return false;
        }
    }
}
