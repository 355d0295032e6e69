package request;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.text.TextUtils;

import com.miui.cloudservice.security.LockPatternHelper;

import core.AuthTypeChecker;

import lockverify.LockScreenVerifyFragment;

import miui.accounts.ExtraAccountManager;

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
    /** The signed-in account's phone number, as the account app keeps it in the account's user data. */
    private String accountPhone;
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

    /** Reads the phone number of the signed-in account ("acc_user_phone", the number the SMS page verifies), once this device's lock screen was checked. */
    public void readAccount(Context context) {
        Account account = ExtraAccountManager.getXiaomiAccount(context);
        accountPhone = account == null ? null : AccountManager.get(context).getUserData(account, "acc_user_phone");
    }

    /**
     * A phone is bound when the signed-in account has a number; a user the account app hasn't signed in
     * here has none on this device.
     */
    public boolean isPhoneBound() {
        return unLoginUserInfo == null && !TextUtils.isEmpty(accountPhone);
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
