// Stand-in for the maker's system cloud manager miui.net.CloudManager: the cloud services' base URLs
// (hosts are replaced by the local cloud server, see SimpleRequest), the device id (hashed
// ANDROID_ID) and the account's find-device token, which the app keeps as the com.xiaomi
// account's user data "extra_find_my_device_token" once the find-device server gave it.
package miui.net;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;

import com.xiaomi.accountsdk.utils.CloudCoder;
import com.xiaomi.micloudsdk.utils.MiCloudConstants;

import java.io.IOException;

import miui.net.exception.CloudServiceFailureException;
import miui.net.exception.NoActivateAccountException;
import miui.net.exception.OperationCancelledException;
import miui.telephony.exception.IllegalDeviceException;

public class CloudManager {
    public static final boolean USE_PREVIEW = MiCloudConstants.USE_PREVIEW;
    public static final String URL_GALLERY_BASE = "https://gallery.cloud.example";
    public static final String URL_MMS_BASE = "https://sms.cloud.example";
    public static final String URL_WIFI_BASE = "https://wifi.cloud.example";
    public static final String URL_WIFI_SHARE_BASE = "https://wifishare.cloud.example";
    public static final String URL_NOTE_BASE = "https://note.cloud.example";
    public static final String URL_CONTACT_BASE = "https://contact.cloud.example";
    public static final String URL_CALL_LOG_BASE = "https://calllog.cloud.example";
    public static final String URL_FIND_DEVICE_BASE = "https://find.cloud.example";

    public interface CloudManagerFuture<V> {
        V getResult() throws IOException, CloudServiceFailureException, NoActivateAccountException,
                OperationCancelledException;
    }

    private final Context context;

    private CloudManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static CloudManager get(Context context) {
        return new CloudManager(context);
    }

    public static String getDeviceId(Context context) throws IllegalDeviceException {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (TextUtils.isEmpty(id)) {
            throw new IllegalDeviceException();
        }
        return CloudCoder.hashDeviceInfo(id);
    }

    /** The SMS gateway for find-device commands; none is configured here. */
    public static String selectSmsGateway(Context context) {
        return null;
    }

    /** A bundle with "find_device_token"; NoActivateAccountException without a com.xiaomi account. */
    public CloudManagerFuture<Bundle> getFindDeviceToken() {
        return () -> {
            AccountManager am = AccountManager.get(context);
            Account[] accounts = am.getAccountsByType("com.xiaomi");
            if (accounts.length == 0) {
                throw new NoActivateAccountException("no xiaomi account");
            }
            Bundle result = new Bundle();
            result.putString("find_device_token", am.getUserData(accounts[0], "extra_find_my_device_token"));
            return result;
        };
    }
}
