package request;

import android.content.Context;

import com.miui.cloudservice.security.LockPatternHelper;

import core.AuthTypeChecker;

import lockverify.LockScreenVerifyFragment;

import model.RequestType;
import model.UnLoginUserInfo;

import androidx.fragment.app.Fragment;

/**
 * A key box request as KeyBoxMainActivity serves it: who asks, for what, how the user proves it's
 * them, and what the pages found out on the way.
 */
public class AppKeyJsonDecoder {
    public final String appId;
    public final RequestType requestType;
    public final Auth auth;
    /** A security key is shown once the request is done (create_security_key). */
    public boolean needSecurityKey;
    /** The lock screen password checked on this device, once it was. */
    public pin.LocalPin localPin;
    private int verifyMode = 1;
    private UnLoginUserInfo unLoginUserInfo;
    private final Identity identity = new Identity();

    private AppKeyJsonDecoder(String appId, RequestType requestType, int authType) {
        this.appId = appId;
        this.requestType = requestType;
        this.auth = new Auth(authType);
        this.needSecurityKey = requestType == RequestType.CREATE_SECURITY_KEY;
    }

    public static AppKeyJsonDecoder create(String appId, String rawRequestType, int authType) {
        return new AppKeyJsonDecoder(appId, RequestType.fromValue(rawRequestType), authType);
    }

    public void setUnLoginUserInfo(UnLoginUserInfo unLoginUserInfo) {
        this.unLoginUserInfo = unLoginUserInfo;
    }

    public UnLoginUserInfo getUnLoginUserInfo() {
        return unLoginUserInfo;
    }

    public void setVerifyMode(int verifyMode) {
        this.verifyMode = verifyMode;
    }

    public int getVerifyMode() {
        return verifyMode;
    }

    public Identity getIdentity() {
        return identity;
    }

    /** The device's lock screen still has to be checked for this request. */
    public boolean needLocalLockScreen(Context context) {
        if (localPin != null) {
            return false;
        }
        try {
            return LockPatternHelper.isPasswordSet(context);
        } catch (Exception e) {
            return false;
        }
    }

    /** The account app keeps the phone number; the signed-in account is taken as verified by it. */
    public boolean isPhoneBound() {
        return unLoginUserInfo == null;
    }

    /** The web page that verifies the account's phone by SMS; none is configured here. */
    public String getSmsVerifyUrl() {
        return null;
    }

    /** How the user proves it's them for this request. */
    public class Auth {
        public final int authType;
        private int canSkipAuthType;

        Auth(int authType) {
            this.authType = authType;
        }

        public void setCanSkipAuthType(int canSkipAuthType) {
            this.canSkipAuthType = canSkipAuthType;
        }

        /**
         * The page of the next proof: a trusted device's lock screen password restores the key once
         * this device's lock screen was checked, this device's lock screen otherwise.
         */
        public Fragment createFragment() {
            boolean other = localPin != null && (requestType == RequestType.RECOVERY_MASTER_KEY
                    || (authType & AuthTypeChecker.OTHER_LOCK_SCREEN) != 0 && (canSkipAuthType & AuthTypeChecker.OTHER_LOCK_SCREEN) == 0);
            return LockScreenVerifyFragment.newInstance(other);
        }
    }

    /** The proof the caller gets back; the key server issues none here. */
    public static class Identity {
        private String token;

        public String getToken() {
            return token;
        }

        public void setToken(String token) {
            this.token = token;
        }
    }
}
