/*
 * Entry screen of the key-box flow. It reads the request from the launching intent's extras,
 * validates it and swaps fragments into the content container until finishWithResult sets the
 * caller's result and finishes. The request object lives in a shared KeyBoxViewModel, which
 * navigateToPage, finishWithResult and onActivityResult read. Fragments report a finished step
 * through navigateToPage, which picks the next fragment or ends the flow. SMS verification runs as
 * a separate activity under request code 9 and comes back through onActivityResult, while
 * permission and activity results for other codes go to whichever fragment fills the content
 * container.
 */
package com.miui.cloudservice.keybox;

import base.DialogBuilder;
import base.BaseActivity;

import common.InvalidParamsException;

import core.AuthTypeChecker;
import core.MasterKeyManager;
import core.RequestTypeChecker;
import core.VerifyModeChecker;

import dimen.DimensionUtils;

import error.ErrorCodes;

import exceptions.KeyBoxException;

import lockverify.LockScreenVerifyFragment;

import logging.Logger;

import model.RequestType;
import model.UnLoginUserInfo;

import request.AppKeyJsonDecoder;

import securitykey.SecurityKeyFragment;

import sync.SyncSwitchHelper;

import verify.VerifyStateHelper;

import viewmodel.KeyBoxViewModel;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.miui.cloudservice.R;
import com.miui.cloudservice.keybox.ui.sms.VerifySmsHybridActivity;

public class KeyBoxMainActivity extends BaseActivity {
    /**
     * Obtained in onCreate through ViewModelProvider, so it survives configuration changes; holds
     * the current request that the navigation and result methods read.
     */
    private KeyBoxViewModel keyBoxViewModel;
    /**
     * Set only once applyBlurAndInsets gets past its null checks, so onDestroy removes the insets
     * listener only when one was installed.
     */
    private boolean blurApplied = false;

    /**
     * Runs inside the window-insets listener: the translation work is posted as a
     * TranslateRunnable on dialogRoot's queue, so it runs later on the UI thread rather than
     * during insets dispatch, and the insets are returned unchanged.
     */
    private WindowInsetsCompat postTranslationAdjust(View dialogRoot, View content, View window, int imeAnimTranslationAdjust, View extraSpace, WindowInsetsCompat windowInsetsCompat) {
        dialogRoot.post(new TranslateRunnable(this, content, dialogRoot, window, windowInsetsCompat, imeAnimTranslationAdjust));
        return windowInsetsCompat;
    }

    /**
     * Collects the five credentials a caller that is not logged in passes as extras. If any is
     * null or empty it logs one flag per extra (serviceToken, security, userId, uDevId, cUserId in
     * that order, true meaning empty) and returns null; otherwise it wraps all five.
     */
    private UnLoginUserInfo getUnLoginUserInfo() {
        Intent intent = getIntent();
        String serviceToken = intent.getStringExtra("serviceToken");
        String security = intent.getStringExtra("security");
        String userId = intent.getStringExtra("userId");
        String uDevId = intent.getStringExtra("uDevId");
        String cUserId = intent.getStringExtra("cUserId");

        if (TextUtils.isEmpty(serviceToken) || TextUtils.isEmpty(security)
                || TextUtils.isEmpty(userId)
                || TextUtils.isEmpty(uDevId)
                || TextUtils.isEmpty(cUserId)) {
            Logger.error("getUnLoginUserInfoFromIntent failed：" + TextUtils.isEmpty(serviceToken) + ", "
                    + TextUtils.isEmpty(security) + ", "
                    + TextUtils.isEmpty(userId) + ", "
                    + TextUtils.isEmpty(uDevId) + ", "
                    + TextUtils.isEmpty(cUserId));
            return null;
        }

        UnLoginUserInfo userInfo = new UnLoginUserInfo(serviceToken, security, userId, uDevId, cUserId);

        return userInfo;
    }

    /**
     * Validation is left to the checker classes, which signal a bad value with
     * InvalidParamsException; appId is only logged. A canSkipAuthType of 0 means none and is not
     * checked, so the default 0 skips the second AuthTypeChecker call.
     */
    private void checkParams(int authType, String rawRequestType, String appId, int verifyMode, int canSkipAuthType) throws InvalidParamsException {
        Logger.info("checkParams: authType: " + authType + ", rawRequestType: " + rawRequestType + ", appId: " + appId + ", verifyMode: " + verifyMode + ", canSkipAuthType: " + canSkipAuthType);
        AuthTypeChecker.check(authType);
        if (canSkipAuthType != 0) {
            AuthTypeChecker.check(canSkipAuthType);
        }
        RequestTypeChecker.check(rawRequestType);
        VerifyModeChecker.check(verifyMode);
    }

    /**
     * Forwards permission results to the fragment in the content container, where showFragment
     * places each step, so that fragment can act on its own request.
     */
    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        final Fragment fragment = getSupportFragmentManager().findFragmentById(android.R.id.content);
        if (fragment != null) {
            fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Builds the request from intent extras and shows the first fragment. The defaults are
     * auth_type 16, auth_type_can_skip 0 and verify_mode 1. Any InvalidParamsException from
     * checkParams ends the activity through finishWithResult with that exception.
     */
    private void requestKeyBox() {
        Intent intent = this.getIntent();
        String requestType = intent.getStringExtra("request_type");
        String appId = intent.getStringExtra("appId");
        int authType = intent.getIntExtra("auth_type", 16);
        int canSkipAuthType = intent.getIntExtra("auth_type_can_skip", 0);
        int verifyMode = intent.getIntExtra("verify_mode", 1);

        try {
            this.checkParams(authType, requestType, appId, verifyMode, canSkipAuthType);
            // verifyMode 1 starts with lock-screen verification alone and stores no request in the
            // view model; other modes build the request and open the fragment that its auth object
            // creates.
            if (1 == verifyMode) {
                this.showFragment(new LockScreenVerifyFragment());
            } else {
                AppKeyJsonDecoder keyboxRequest = AppKeyJsonDecoder.create(appId, requestType, authType);
                // Only the appId "account" carries the logged-out user info, and
                // getUnLoginUserInfo may hand back null here when an extra is missing.
                if ("account".equals(appId)) {
                    keyboxRequest.setUnLoginUserInfo(getUnLoginUserInfo());
                }
                keyboxRequest.auth.setCanSkipAuthType(canSkipAuthType);
                keyboxRequest.setVerifyMode(verifyMode);
                // The request must be in the view model before the fragment is shown, because
                // navigateToPage and onActivityResult read it from there.
                keyBoxViewModel.setRequest(keyboxRequest);
                this.showFragment(keyboxRequest.auth.createFragment());
            }
        } catch (InvalidParamsException e) {
            Logger.error("keybox request failed：" + e);
            finishWithResult(e);

        }



    }

    /**
     * Installs an insets listener on the decor view that moves verifyModeGroup and keyboxContainer
     * through postTranslationAdjust, using 24 dp converted to pixels as the spacing. If the window
     * or either view is null nothing happens and blurApplied stays false.
     */
    public void applyBlurAndInsets(final View keyboxContainer, final View verifyModeGroup) {
        Window window = getWindow();
        if (window == null || keyboxContainer == null || verifyModeGroup == null) {
            return;
        }
        blurApplied = true;
        final View rootView = window.getDecorView();
        final int space = DimensionUtils.dpToPx(this.getApplicationContext(), 24.0f);
        ViewCompat.setOnApplyWindowInsetsListener(rootView, (v, insets) -> postTranslationAdjust(verifyModeGroup, keyboxContainer, rootView, space, v, insets));
    }

    /**
     * Ends the flow. A non-null exception becomes an error result code from ErrorCodes plus its
     * message as an extra; null means success.
     */
    public void finishWithResult(final Exception ex) {
        Logger.info("keybox request ：" + ex);
        Intent intent;
        String authority;
        if (ex != null) {
            final int errorCode = ErrorCodes.getCode(ex);
            intent = new Intent().putExtra("message", ex.getMessage());
            this.setResult(errorCode, intent);
        } else {
            authority = this.getIntent().getStringExtra("authority_open_sync_after_verify");
            Logger.info("authority_open_sync_after_verify:", authority);
            // Without authority_open_sync_after_verify, the success result carries the identity
            // token when it is not empty.
            if (authority == null) {
                intent = new Intent();
                final String identityToken = keyBoxViewModel.getRequest().getIdentity().getToken();
                if (!TextUtils.isEmpty(identityToken)) {
                    intent.putExtra("identityToken", identityToken);
                    Logger.info("put token to resultIntent");
                }
                this.setResult(RESULT_OK, intent);
            } else {
                // With an authority, sync for it is switched on and the result code reports
                // whether that worked.
                final SyncSwitchHelper.Result syncResult = SyncSwitchHelper.openSync(this, authority, true);
                if (syncResult.isSuccess()) {
                    this.setResult(RESULT_OK);
                } else {
                    final int code = syncResult.code;
                    int resultCode;
                    // A failure code of -1 would equal RESULT_OK, so it is remapped to -999 and
                    // the caller cannot read it as success; any other code passes through, so 5
                    // stays 5.
                    if (code == -1) {
                        resultCode = -999;
                    } else {
                        resultCode = code;
                    }
                    this.setResult(resultCode);
                }
            }
        }
        this.finish();

    }

    /**
     * replace removes the previous fragment in android.R.id.content, so findFragmentById on that
     * container returns the one shown last.
     */
    public void showFragment(final Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
    }

    /**
     * Removes the listener set by applyBlurAndInsets; onDestroy calls it only when blurApplied is
     * true.
     */
    public void clearInsetsListener() {
        Window window = getWindow();
        if (window == null) {
            return;
        }
        ViewCompat.setOnApplyWindowInsetsListener(window.getDecorView(), null);
    }

    /**
     * Called with the name of the step that just finished, and decides what follows. A missing
     * request or requestType ends the flow with error 1151 before any page name is checked.
     */
    public void navigateToPage(final String pageName) {
        final AppKeyJsonDecoder keyboxRequest = this.keyBoxViewModel.getRequest();
        if (keyboxRequest == null) {
            this.finishWithResult(new KeyBoxException(1151, "keyboxRequest is null"));
            return;
        }
        if (keyboxRequest.requestType == null) {
            this.finishWithResult(new KeyBoxException(1151, "requestType is null"));
            return;
        }

        switch (pageName) {
            case "LocalLockScreenFragment" :
                // verifyMode 2 needs only lock-screen verification, so passing it ends in success;
                // other modes go on to the step for the request type.
                if (2 == keyboxRequest.getVerifyMode()) {
                    this.finishWithResult(null);
                }
                else {
                    handleRequestType(keyboxRequest);
                }
            return;
            case "DeviceVerifyFragment" :
            case "OtherLockScreenFragment" :
                // After device or other lock-screen verification, a local lock-screen check may
                // still be required; otherwise the verified state is recorded before the success
                // result.
                if (keyboxRequest.needLocalLockScreen(this.getApplicationContext())) {
                    this.showFragment(new LockScreenVerifyFragment());
                } else {
                    VerifyStateHelper.setVerified(this, true);
                    this.finishWithResult(null);
                }
                return;
            case "SecurityVerificationFragment" :
                // Only a CREATE_SECURITY_KEY request on a device without a security key goes on to
                // SecurityKeyFragment; every other request is marked verified and succeeds.
                if (RequestType.CREATE_SECURITY_KEY != keyboxRequest.requestType || MasterKeyManager.hasSecurityKey(this.getApplicationContext())) {
                    VerifyStateHelper.setVerified(this, true);
                    this.finishWithResult(null);
                } else {
                    this.showFragment(new SecurityKeyFragment());
                }
                return;
            default:
                // An unknown page name ends the flow with an error instead of leaving the activity
                // with no next step.
                this.finishWithResult(new KeyBoxException(1151, "unknow page"));
                return;

        }
    }

    /**
     * Request code 9 is the SMS verification started in handleRequestType. RESULT_OK (-1) there
     * leads to SecurityKeyFragment or to success, and any other result to error 1151. Other
     * request codes go to the current fragment.
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode != 9) {
            final Fragment fragment = getSupportFragmentManager().findFragmentById(android.R.id.content);
            if (fragment != null) {
                fragment.onActivityResult(requestCode, resultCode, intent);
            }
        } else if (resultCode == -1) {
            if (this.keyBoxViewModel.getRequest().needSecurityKey) {
                showFragment(new SecurityKeyFragment());
            } else {
                this.finishWithResult(null);
            }
        } else {
            this.finishWithResult(new KeyBoxException(1151, "verify sms failed"));
        }
    }

    /**
     * requestKeyBox runs only on first creation. On recreation the fragment manager restores the
     * shown fragment and ViewModelProvider returns the existing view model, so the request is not
     * rebuilt.
     */
    @Override
    protected void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        this.hideActionBar();
        this.keyBoxViewModel = new ViewModelProvider(this).get(KeyBoxViewModel.class);
        if (bundle == null) {
            this.requestKeyBox();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logger.debug(this.getActivityName(), "DeviceVerifyActivity destroy.");
        if (blurApplied) {
            clearInsetsListener();
        }
    }

    /**
     * Runs the step for the request type once local lock-screen verification has passed.
     */
    private void handleRequestType(AppKeyJsonDecoder keyboxRequest) {
        switch (keyboxRequest.requestType) {
            case CREATE_SECURITY_KEY:
            case CREATE_MASTER_KEY:
                // Creating a key needs a bound phone. The dialog cannot be cancelled, and its
                // button opens the account app's bind-phone screen, then finishes with result
                // 1122.
                if (!keyboxRequest.isPhoneBound()) {
                    DialogBuilder buildWarn = new DialogBuilder(this);
                    buildWarn.setDialogKey("e2ee_need_bind_phone");
                    buildWarn.setTitle(R.string.bindPhoneDialogTitle);
                    buildWarn.setMessage(R.string.bindPhoneDialogMessage);
                    buildWarn.setCancelable(false);
                    buildWarn.setPositiveButton(R.string.bindPhoneDialogPositive, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent();
                            intent.setAction("com.xiaomi.account.action.VIEW_BIND_PHONE_INFO");
                            intent.putExtra("is_need_jump_to_phone_verify", true);
                            intent.setPackage("com.xiaomi.account");
                            startActivity(intent);

                            setResult(1122);
                            finish();
                        }
                    });
                    buildWarn.create().show();
                    return;
                }
                String smsVerifyUrl = keyboxRequest.getSmsVerifyUrl();
                // An empty SMS URL skips SMS verification entirely.
                if (TextUtils.isEmpty(smsVerifyUrl)) {
                    if (keyboxRequest.needSecurityKey) {
                        this.showFragment(new SecurityKeyFragment());
                    } else {
                        finishWithResult(null);
                    }
                    return;
                }
                // Otherwise SMS verification runs in VerifySmsHybridActivity under request code 9,
                // handled in onActivityResult; the local PIN is passed only when no security key
                // will be set afterwards.
                Intent intent = new Intent(this, VerifySmsHybridActivity.class);
                intent.putExtra("com.miui.sdk.hybrid.extra.URL", smsVerifyUrl);
                intent.putExtra("appId", keyboxRequest.appId);
                intent.putExtra("local_pin", keyboxRequest.needSecurityKey ? null : keyboxRequest.localPin);
                startActivityForResult(intent, 9);
                return;
            case VERIFY_LOCKSCREEN:
                finishWithResult(null);
                return;
            case CHANGE_SECURITY_KEY:
                this.showFragment(new SecurityKeyFragment());
                return;
            case RECOVERY_MASTER_KEY:
                // Recovery opens the fragment created by the request's auth object.
                this.showFragment(keyboxRequest.auth.createFragment());
                return;
        }

    }
}
