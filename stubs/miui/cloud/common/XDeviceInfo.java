// Stand-in for the maker's device info: the device id, the key store kind (a TEE one when the device has a keystore HAL) and FIDO support, from system properties.
package miui.cloud.common;

import android.content.Context;
import android.os.Build;
import android.os.SystemProperties;
import android.provider.Settings;
import android.text.TextUtils;

public class XDeviceInfo {

    public enum KeyStoreType {
        NONE, TZ
    }

    /** The device id the cloud knows the device by (the phone's id, else ANDROID_ID). */
    public final String deviceId;

    private XDeviceInfo(String deviceId) {
        this.deviceId = deviceId;
    }

    public static XDeviceInfo get(Context context) {
        String id = miui.cloud.telephony.TelephonyManager.getDefault().getMiuiDeviceId();
        if (TextUtils.isEmpty(id)) {
            id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return new XDeviceInfo(id);
    }

    /** The key store kind, read from the system properties without waiting on any service. */
    public static KeyStoreType getKeyStoreTypeUnblocking() {
        return TextUtils.isEmpty(SystemProperties.get("ro.hardware.keystore", "")) ? KeyStoreType.NONE : KeyStoreType.TZ;
    }

    public static boolean isSupportFido() {
        return !TextUtils.isEmpty(SystemProperties.get(
                Build.VERSION.SDK_INT > Build.VERSION_CODES.O_MR1 ? "persist.vendor.sys.pay.fido" : "persist.sys.pay.fido", ""));
    }
}
