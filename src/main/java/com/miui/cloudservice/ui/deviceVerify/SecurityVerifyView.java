/*
 * Collects a recovery key for end-to-end encryption, either typed into a text field or read from a
 * photo by the camera view, and checks it against a background operation chosen by the launching
 * intent's action. Typed text is kept in dash-separated groups of four uppercase characters, and
 * the next button is enabled only when the text reaches 34 characters. verifyKey runs local
 * checks, shows a progress dialog and starts a VerifyTask. The task's result routes the host
 * activity to finish, to a result screen, or to a listener. The host must call setIntent (or
 * setAction) before any verification runs.
 */
package com.miui.cloudservice.ui.deviceVerify;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import log.Logger;

import com.miui.cloudservice.R;
import com.miui.cloudservice.keychain.ui.activity.E2EEResultActivity;

import stat.EventTracker;

import cloud.AccountHelper;
import cloud.CloudException;

import window.WindowHelper;

import common.BaseAsyncTask;
import common.RequestParser;

import java.util.List;

import verify.KeychainHelper;
import verify.ViewEventListener;

import miui.accounts.ExtraAccountManager;

import miuix.androidbasewidget.widget.EditText;
import miuix.appcompat.app.AlertDialog;
import miuix.appcompat.app.ProgressDialog;

import utils.DeviceUtils;
import utils.PermissionUtils;
import utils.ScreenUtils;

import dialog.DialogHelper;
import network.NetworkManager;
import exception.AuthException;
import device.TrustedDevice;
import store.DeviceStore;
import crypto.KeyManager;
import model.RecoveryKeyInfo;

/**
 * Must be inflated with an Activity context, because init casts the context to Activity and the
 * cast fails for any other context.
 */
public class SecurityVerifyView extends RelativeLayout {
    /**
     * Requested both at construction and on each scan tap while not granted, always with request
     * code 10010, so the host activity receives the permission results.
     */
    public static final String[] CAMERA_PERMISSIONS = new String[]{"android.permission.CAMERA"};

    private View captureView;
    private ImageView captureButton;

    private Button nextButton;
    private EditText mKeyView;
    private TextView warningText;
    private TextView scanPointText;
    private RelativeLayout cameraLayout;
    private ProgressDialog mProgressDialog;
    /**
     * Non-null while a verification runs; verifyKey starts nothing new while it is set, so
     * repeated taps or enter presses do not launch a second request.
     */
    private VerifyTask mVerifyTask;
    private RecoveryKeyInfo requestData;
    private Intent intent;
    private Activity activity;
    private TextView scanText;
    private CameraView cameraView;
    private View cameraViewSpace;
    /**
     * Starts true and is set true again when the user opens the permission editor; the permission
     * dialog on a scan tap appears only once it is false, which only setAgreePermission can make
     * happen.
     */
    private boolean agreePermission = true;
    private Handler handler = new Handler();
    private String action;
    private ViewEventListener viewEventListener;

    public SecurityVerifyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Any trusted device in the returned list gives true, an empty list gives false, and an
     * AuthException is logged and passed on so that checkTrustDevice turns it into a failure
     * result.
     */
    private boolean hasTrustedDevice() throws AuthException {
        List<TrustedDevice> mList;
        try {
            mList = DeviceStore.getTrustedDevices(
                    getContext().getApplicationContext(), true);
        } catch (AuthException e) {
            Logger.e("SecurityVerifyView", "SecurityVerifyView getTrustedDeviceList ERROR. reason:" + e);
            throw e;
        }
        boolean hasTrustDevice = !mList.isEmpty();
        Logger.i("SecurityVerifyView", "SecurityVerifyView hasTrustDevice:" + hasTrustDevice);
        return hasTrustDevice;
    }

    /**
     * Listeners are attached only after inflation and initViews have bound every view they touch.
     * Camera permission is requested here if it is missing, before the user ever taps scan.
     */
    private void init(Context context) {
        activity = (Activity) context;

        View v = LayoutInflater.from(context).inflate(R.layout.e2ee_security_verification_view, this, true);

        initViews(v);

        warningText = v.findViewById(R.id.warning);
        mKeyView = v.findViewById(R.id.edittext_key);
        // Returning false lets the field still handle the touch as usual (focus, cursor placement)
        // after switching to manual input.
        mKeyView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    showManualInput(true);
                }
                return false;
            }
        });
        nextButton = v.findViewById(R.id.button_next);
        cameraViewSpace = v.findViewById(R.id.camera_view_space);
        mKeyView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Any of the three IME actions, or a hardware enter key press, submits the key;
                // returning true consumes the event so the IME does not act on it again.
                if (actionId == EditorInfo.IME_ACTION_GO ||
                        actionId == EditorInfo.IME_ACTION_SEND ||
                        actionId == EditorInfo.IME_ACTION_DONE ||
                        ((event != null) &&
                                (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
                    verifyKey();
                    return true;
                }
                return false;
            }
        });
        mKeyView.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    showManualInput(true);
                }
            }
        });

        // Keeps the text in groups of four joined by dashes, and treats a dash as part of the
        // character next to it when deleting. The shared updatingText flag makes every callback
        // skip its logic while the watcher edits the text itself, which stops the edits from
        // recursing.
        mKeyView.addTextChangedListener(new TextWatcher() {
            private boolean cursorAtEnd = false;
            private boolean pendingDashDelete = false;
            private boolean deleteBeforeDash = false;
            private int dashIndex;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (updatingText) {
                    return;
                }
                // Only a one-character deletion is examined. The watcher records whether the
                // removed character is a dash or sits right after one, and whether it was the last
                // character.
                if (count == 1 && after == 0) {
                    // deleting only one char
                    if (s.charAt(start) == '-') {
                        pendingDashDelete = true;
                        dashIndex = start;
                        deleteBeforeDash = false;
                    } else if (start > 0 && s.charAt(start - 1) == '-') {
                        pendingDashDelete = true;
                        dashIndex = start - 1;
                        deleteBeforeDash = true;
                    }
                    if (start == s.length() - 1) {
                        cursorAtEnd = true;
                    }
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (updatingText) {
                    return;
                }
                // The dash is removed together with its neighbour. Backspacing the dash in
                // "ABCD-1234" (start 4, not at end) also deletes index 3, leaving "ABC1234".
                // Deleting the trailing "1" in "ABCD-1" (cursorAtEnd) deletes the dash left at
                // index 4, leaving "ABCD". Because of dashIndex > 0, a dash at index 0 gets no
                // such handling.
                if (pendingDashDelete && dashIndex > 0) {
                    updatingText = true;
                    if (cursorAtEnd || deleteBeforeDash) {
                        mKeyView.getText().delete(dashIndex, dashIndex + 1);
                    } else {
                        mKeyView.getText().delete(dashIndex - 1, dashIndex);
                    }
                    updatingText = false;
                    pendingDashDelete = false;
                    deleteBeforeDash = false;
                }
                // After a deletion anywhere but at the end, the whole text is regrouped so the
                // dashes move to their new places. The cursor goes back to the deletion point,
                // clamped to the new length.
                if (!cursorAtEnd) {
                    if (before > 0) {
                        String newText = formatKey(s.toString());
                        updatingText = true;
                        mKeyView.setText(newText);
                        mKeyView.setSelection(Math.min(newText.length(), start));
                        updatingText = false;
                    }
                } else {
                    cursorAtEnd = false;
                }
            }

            private boolean updatingText;

            @Override
            public void afterTextChanged(Editable s) {
                // Only a length of exactly 34 enables the next button, which fits seven groups of
                // four characters plus six dashes. Reaching that length also hides the keyboard.
                if (s.length() == 34) {
                    nextButton.setEnabled(true);
                    hideKeyboard();
                } else {
                    nextButton.setEnabled(false);
                }
                // reset warning text
                warningText.setVisibility(INVISIBLE);
                // The button state and warning reset above run even during the watcher's own
                // edits. Only the reformatting below is skipped, because it would edit the text
                // again.
                if (updatingText) {
                    return;
                }
                updatingText = true;
                String formattedKey = formatKey(s.toString());
                s.replace(0, s.length(), formattedKey);
                updatingText = false;
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventTracker.trackEvent("e2ee_button_verify_security_key", "SecurityVerifyView", null, null);
                verifyKey();
            }
        });
        // Same request code as requestCameraPermission, so the host sees both requests the same
        // way.
        if (PermissionUtils.shouldRequestPermissions(activity.getApplicationContext(), CAMERA_PERMISSIONS))
            PermissionUtils.requestPermissions(activity, CAMERA_PERMISSIONS, 10010);
    }

    private void initViews(View v) {
        scanText = v.findViewById(R.id.scan_text);
        // Underlining marks the scan/manual switch as a link-style toggle.
        scanText.setPaintFlags(scanText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        cameraView = v.findViewById(R.id.camera_view);
        cameraView.setContentDescription(String.format(getContext().getString(R.string.verify_scan_point_text_view), 28));
        captureView = v.findViewById(R.id.capture_view);
        captureButton = v.findViewById(R.id.capture_button);
        cameraLayout = v.findViewById(R.id.camera_layout);
        scanPointText = v.findViewById(R.id.scan_point);
        scanPointText.setText(String.format(getContext().getString(R.string.verify_scan_point_text_view), 28));
        TextView subtitle = v.findViewById(R.id.subtitle);
        subtitle.setText(String.format(getContext().getString(R.string.verify_scan_Second_title), 28));
        scanPointText.setOnClickListener((View centerView) -> onScanPointClick(centerView));

        // Passes the capture view to the camera view, which needs it for its own capture handling.
        cameraView.setCaptureView(captureView);

        captureButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.i("SecurityVerifyView", "SecurityVerifyView onClick");
                // takePhoto runs before the camera view shows its own progress dialog. Recognised
                // text later comes back through onTextRecognized.
                cameraView.takePhoto();
                cameraView.showProgressDialog();
            }
        });

        scanText.setOnClickListener((View view) -> onScanClick(view));
        cameraView.setOnClickListener((View view) -> onCameraViewClick(view));
        // Photo text and focus results come back through this callback.
        cameraView.setCallback(new CameraView.CameraCallback() {
            @Override
            public void onTextRecognized(String text) {
                // Setting the text runs the TextWatcher, so the recognised text is regrouped and
                // uppercased before the cursor moves to its end. The keyboard stays hidden because
                // this path switches to manual input with false.
                mKeyView.setText(text);
                String result = mKeyView.getText().toString();
                EventTracker.trackEvent("e2ee_button_ocr", null, null, null);
                mKeyView.setSelection(result.length());
                showManualInput(false);
            }

            @Override
            public void onFocusResult(boolean result) {
                if (!result) {
                    scanPointText.setText(R.string.verify_scan_point_notice_view);
                } else {
                    scanPointText.setText(String.format(getContext().getString(R.string.verify_scan_point_text_view), 28));
                }
                // Cancelling before re-posting leaves one reset pending at a time, so the focus
                // message always stays a full 3 seconds after the latest focus result.
                handler.removeCallbacks(scanPointResetTask);
                handler.postDelayed(scanPointResetTask, 3000L);
            }

        });

    }

    private static void onScanPointClick(View centerView) {
    }

    /**
     * The checks run in a fixed order: multi-window mode, then device scan support, then camera
     * permission. Only with all three passing does the tap toggle between camera and manual input.
     */
    private void onScanClick(View view) {
        if (WindowHelper.isInMultiWindowMode(activity)) {
            Toast.makeText(activity.getApplicationContext(),
                    activity.getString(R.string.verify_scan_error_multi_window_mode_toast),
                    Toast.LENGTH_SHORT).show();
            Logger.i("SecurityVerifyView","Cant scan in Split screen.");
            return;
        }

        if (!cameraView.isScanSupported(getContext())) {
            Toast.makeText(activity.getApplicationContext(),
                    activity.getString(R.string.verify_scan_error_not_support_toast),
                    Toast.LENGTH_SHORT).show();
            Logger.i("SecurityVerifyView","This device doesn't support scanning.");
            return;
        }

        // The permission is requested again on every tap. The settings dialog is added only when
        // the system will not show a rationale and agreePermission has been cleared.
        if (PermissionUtils.shouldRequestPermissions(activity.getApplicationContext(), CAMERA_PERMISSIONS)) {
            requestCameraPermission();

            if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.CAMERA) && !agreePermission) {
                Logger.i("SecurityVerifyView","No permission, and no agree.");
                showCameraPermissionDialog(activity);
            }
        } else {
            // A visible camera layout means scanning is on, so the tap switches back to typing;
            // otherwise it opens the camera.
            if (cameraLayout.getVisibility() == View.VISIBLE) {
                EventTracker.trackEvent("e2ee_security_key_scan", "手动输入", null, null);
                showManualInput(true);
            } else {
                EventTracker.trackEvent("e2ee_security_key_scan", "扫描文本", null, null);
                showCameraScan();
            }
        }
    }

    private void showCameraScan() {
        scanText.setText(activity.getString(R.string.verify_scan_input_textview));
        hideKeyboard();
        cameraLayout.setVisibility(VISIBLE);
        cameraView.setVisibility(VISIBLE);
        // The next button is hidden while scanning on phones, and on foldables in landscape. On
        // other tablets it stays visible next to the camera.
        if (!ScreenUtils.isTablet() || (ScreenUtils.isFoldable() && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)) {
            nextButton.setVisibility(GONE);
        }
        captureButton.setVisibility(VISIBLE);
    }

    private void showKeyboard() {
        // Focus is requested first so the input method has a focused target for showSoftInput.
        mKeyView.requestFocus();
        ((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE))
                .showSoftInput(mKeyView, InputMethodManager.SHOW_IMPLICIT);
    }

    private void hideKeyboard() {
        ((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(mKeyView.getWindowToken(), 0);
    }

    /**
     * A dialog the user cannot cancel, shown when the camera permission can no longer be requested
     * through the system prompt.
     */
    private void showCameraPermissionDialog(Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getString(R.string.verify_camera_permission_title))
                .setMessage(DeviceUtils.isInternational() ? context.getString(R.string.verify_camera_google_permission_message)
                        : context.getString(R.string.verify_camera_permission_message)).
                setCancelable(false).setCanceledOnTouchOutside(false)
                .setPositiveButton(DeviceUtils.isInternational() ? context.getString(R.string.verify_camera_google_permission_positive_button)
                                : context.getString(R.string.verify_camera_permission_positive_button),
                        new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only non-international builds get a settings shortcut. It starts the
                        // app-permission editor with request code 1 and resets agreePermission, so
                        // a later denial must clear it again before this dialog returns.
                        // International builds just close the dialog.
                        if (!DeviceUtils.isInternational()) {
                            Intent intent = new Intent();
                            intent.setAction("miui.intent.action.APP_PERM_EDITOR");
                            intent.putExtra("extra_pkgname", "com.miui.cloudservice");
                            activity.startActivityForResult(intent, 1);
                            agreePermission = true;
                        }
                        dialog.dismiss();
                    }
                });

        // 谷歌分区不添加负面按键
        if (!DeviceUtils.isInternational()) {
            builder.setNegativeButton(context.getString(R.string.verify_camera_permission_negative_button),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
        }

        builder.create().show();
    }

    /**
     * Runs the action-specific operation off the main thread and reports through a Pair. A
     * non-null first holds the success value, and may be false. A null first means failure, with
     * the exception in second.
     */
    public class VerifyTask extends BaseAsyncTask<Void, Void, Pair<Boolean, Exception>> {
        private final String recoveryKey;
        private final String action;
        private final boolean hasRecoveryKey;

        /**
         * hasRecoveryKey is true when the launching intent supplied an expected key. It selects
         * between creating and verifying in createOrVerifyKey.
         */
        public VerifyTask(String action, String key, boolean hasRecoveryKey) {
            this.recoveryKey = key;
            this.hasRecoveryKey = hasRecoveryKey;
            this.action = action;
        }

        @Override
        protected Pair<Boolean, Exception> doInBackground(Void... v) {
            // Switching on a String needs action to be non-null, so setIntent or setAction must
            // run before the task starts. These actions create or verify the key; the
            // recovery-and-first-open action checks only for trusted devices.
            switch (action) {
                case "com.brivator.e2ee.action.E2EE_FIRST_OPEN":
                case "com.brivator.e2ee.action.E2EE_NON_FIRST_OPEN":
                case "com.brivator.e2ee.action.ACCOUNT_LOGIN":
                case "com.brivator.e2ee.action.OFFLINE_DEVICE_OPEN":
                    return createOrVerifyKey(recoveryKey, hasRecoveryKey);
                case "com.brivator.e2ee.action.E2EE_RECOVERY_AND_FIRST_OPEN":
                    return checkTrustDevice();
                case "com.brivator.e2ee.action.CHANGE_RECOVERY":
                case "com.brivator.e2ee.action.E2EE_RECOVERY_AND_FIRST_OPEN_LOCAL":
                    try {
                        KeyManager keyManager = new KeyManager(getContext(), getAccountName());
                        // Uses the request data parsed in setIntent together with the typed key.
                        // Success and failure are each recorded as a tracked result before
                        // returning.
                        keyManager.changeRecoveryKey(requestData, recoveryKey);
                        EventTracker.trackResult("e2ee_sdk_change_recovery", "SecurityVerifyView", "success", null, null);
                        return new Pair<>(true, null);
                    } catch (Exception e) {
                        EventTracker.trackResult("e2ee_sdk_change_recovery", "SecurityVerifyView", "failure", null, null);
                        return new Pair<>(null, e);
                    }
                case "com.brivator.e2ee.action.E2EE_CLOSE":
                    try {
                        KeyManager keyManager = new KeyManager(getContext(), getAccountName());
                        keyManager.closeE2ee(recoveryKey);
                        return new Pair<>(true, null);
                    } catch (Exception e) {
                        return new Pair<>(null, e);
                    }
                default:
                    // An action that matches no case becomes an AuthException failure, so
                    // onPostExecute shows an error instead of treating it as success.
                    return new Pair<>(null, new AuthException("unknow error"));
            }
        }

        @Override
        protected void onPostExecute(Pair<Boolean, Exception> result) {
            // Runs on the main thread, so the warning text and activity below can be touched
            // directly.
            super.onPostExecute(result);

            Logger.w("first = " + result.first + ", second: " + result.second);
            // Dismissing the dialog also runs its dismiss listener, which cancels and clears
            // mVerifyTask while the dialog was showing.
            dismissDialog();
            // A false result still counts as success here. For example, checkTrustDevice with no
            // trusted device passes false on to the listener.
            if (result.first != null) {
                onVerifySuccess(result.first);
            } else {
                showExceptionToast(getContext().getApplicationContext(),
                        result.second, "verify_security_key", true);
                // Server error 32001 shows a dedicated message and returns early. This path also
                // skips clearing mVerifyTask.
                if (result.second.getCause() != null
                        && result.second.getCause() instanceof CloudException.ServerError
                        && ((CloudException.ServerError) result.second.getCause()).code == 32001) {
                    warningText.setVisibility(VISIBLE);
                    warningText.setText(R.string.e2ee_error_real_device);
                    return;
                } else {
                    // Only AuthException carries an error code; any other exception gets -1 and
                    // falls to the unknown-error text.
                    int errorCode = result.second instanceof AuthException
                            ? ((AuthException) result.second).getErrorCode(): -1;
                    warningText.setVisibility(VISIBLE);

                    switch (errorCode) {
                        // Code 412 shows the same text that verifyKey shows for a local mismatch
                        // or a short key.
                        case 412:
                            warningText.setText(R.string.verify_code_error_textView);
                            break;
                        case 413:
                        case 417:
                            warningText.setText(R.string.verify_code_error_view);
                            break;
                        case 423:
                            warningText.setText(R.string.verify_code_warning_toast_invalid);
                            break;
                        case 6003:
                        case 44000000:
                        case 415:
                        case 416:
                            warningText.setText(R.string.verify_code_warning_toast_error_limit);
                            break;
                        case 501:
                            warningText.setText(R.string.error_request_error);
                            break;
                        default:
                            warningText.setText(R.string.verify_unknown_error_view);
                            break;
                    }

                    Logger.w("com.brivator.keychain", result.second);
                }
            }
            mVerifyTask = null;
        }
    }

    public void dismissDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * The dialog is created once and reused. Its dismiss listener cancels a running task, so
     * closing the dialog also stops the verification.
     */
    public void showProgressDialog() {
        if (mProgressDialog == null) {
            mProgressDialog = DialogHelper.createProgressDialog(activity,
                    getContext().getString(R.string.verify_process_dialog_message));
            mProgressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (mVerifyTask != null) {
                        mVerifyTask.cancel(true);
                        mVerifyTask = null;
                    }
                }
            });
        }
        try {
            // Showing a dialog for a finishing activity can throw. The exception is logged and the
            // verification goes on without a visible dialog.
            mProgressDialog.show();
        } catch (Exception e) {
            Logger.w("SecurityVerifyView","activity finished,do not show dialog and ignore exception : "
                    + e);
        }
    }

    /**
     * Reports true or false as a success either way, so the listener gets the answer. Only an
     * exception from the device lookup becomes a failure.
     */
    private Pair<Boolean, Exception> checkTrustDevice() {
        try {
            if (hasTrustedDevice()) {
                return new Pair<>(true, null);
            } else {
                return new Pair<>(false, null);
            }
        } catch (Exception e) {
            return new Pair<>(null, e);
        }
    }

    private Pair<Boolean, Exception> createOrVerifyKey(String recoveryKey, boolean hasRecoveryKey) {
        try {
            KeyManager keyManager = new KeyManager(getContext(), getAccountName());
            // The returned boolean becomes the success value. The tracked event name depends on
            // hasRecoveryKey, so create and verify are counted apart.
            boolean result = keyManager.verifyOrCreate(requestData, recoveryKey, hasRecoveryKey);
            EventTracker.trackResult(hasRecoveryKey ?
                    "e2ee_sdk_create_masterkey":
                    "e2ee_sdk_verify_recovery",
                    "SecurityVerifyView", "success", null, null);
            return new Pair<>(result, null);
        } catch (Exception e) {
            EventTracker.trackResult(hasRecoveryKey ?
                    "e2ee_sdk_create_masterkey":
                    "e2ee_sdk_verify_recovery",
                    "SecurityVerifyView", "failure", null, null);
            return new Pair<>(null, e);
        }
    }

    /**
     * AccountHelper is tried first; only a null from it falls back to the system account manager's
     * account name.
     */
    private String getAccountName() {
        String userName = AccountHelper.getAccountName(getContext());
        if (userName == null) {
            userName = ExtraAccountManager.getXiaomiAccount(getContext()).name;
        }
        return userName;
    }

    /**
     * Drops every existing dash, inserts a dash before each fifth, ninth, and later character, and
     * uppercases letters. Other characters pass through unchanged. For example "abcd-12ef34"
     * becomes "ABCD-12EF-34". An empty string stays empty.
     */
    private String formatKey(String key) {
        StringBuilder result = new StringBuilder();
        int count = 0;
        for (int i = 0; i < key.length(); i++) {
            if (key.charAt(i) == '-') {
                continue;
            }
            if (count == 4) {
                count = 0;
                result.append("-");
            }
            char c = key.charAt(i);
            if (Character.isLetterOrDigit(c) && Character.isLetter(c)) {
                c = Character.toUpperCase(c);
            }
            result.append(c);
            count++;
        }
        return result.toString();
    }

    /**
     * Checks run in this order: network, expected-key match, length. Each failure returns before
     * any task starts, and only the two key checks show the warning text.
     */
    public void verifyKey() {
        if (!NetworkManager.getInstance(activity).isNetworkAvailable()) {
            Toast.makeText(activity, R.string.error_network, Toast.LENGTH_SHORT).show();
            return;
        }

        String recoveryKey = mKeyView.getText().toString();
        String expectedKey = intent == null ? null :
                intent.getStringExtra("com.brivator.Extra.MI_CLOUD_RECOVERY_KEY");

        // 非空场景则必须相等
        if (expectedKey != null && !recoveryKey.equals(expectedKey)) {
            // verification failed
            warningText.setVisibility(VISIBLE);
            warningText.setText(activity.getString(R.string.verify_code_error_textView));
            Logger.d("SecurityVerifyView", "Verify Failed. inputRecoveryKey not equals recoveryKey");
            return;
        }

        // Shorter than 34 characters is rejected; longer text is not rejected here.
        if (recoveryKey.length() < 34) {
            warningText.setVisibility(VISIBLE);
            warningText.setText(activity.getString(R.string.verify_code_error_textView));
            Logger.d("SecurityVerifyView", "Verify Failed. inputRecoveryKey length < 34");
            return;
        }

        // async
        if (mVerifyTask == null) {
            showProgressDialog();
            // Uses the action as it stands now, so a later setAction call affects only later
            // verifications.
            mVerifyTask = new VerifyTask(action, recoveryKey, expectedKey != null);
            mVerifyTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

    }

    public void requestCameraPermission() {
            PermissionUtils.requestPermissions(activity, CAMERA_PERMISSIONS, 10010);
    }

    /**
     * Also cancels any pending scan-point reset, because the camera hint is hidden from here on.
     */
    public void showManualInput(boolean needShowKeyboard) {
        scanText.setText(activity.getString(R.string.verify_scan_photo_textview));
        if (needShowKeyboard) {
            showKeyboard();
        }
        captureButton.setVisibility(INVISIBLE);
        cameraLayout.setVisibility(GONE);
        cameraView.setVisibility(INVISIBLE);
        nextButton.setVisibility(VISIBLE);
        handler.removeCallbacks(scanPointResetTask);
    }

    /**
     * Posted 3 seconds after each focus result to put the scan hint back to its notice text.
     */
    private Runnable scanPointResetTask = new Runnable() {
        @Override
        public void run() {
            scanPointText.setText(R.string.verify_scan_point_notice_view);
            Logger.i("SecurityVerifyView","setScanPointTextTask Done.");
        }
    };

    /**
     * Called on the main thread from onPostExecute, after the progress dialog is dismissed. The
     * action picks what happens next. Any action not named below, such as close or local recovery,
     * goes to the result screen.
     */
    public void onVerifySuccess(boolean result) {
        Logger.d("SecurityVerifyView", "VerifySuccess. action:" + action);
        // Login and offline-device flows record the verified state and return RESULT_OK to the
        // caller before finishing.
        if (action.equals("com.brivator.e2ee.action.OFFLINE_DEVICE_OPEN")
                || action.equals("com.brivator.e2ee.action.ACCOUNT_LOGIN")) {
            KeychainHelper.setVerified(activity, true);
            activity.setResult(Activity.RESULT_OK);
            activity.finish();
            Logger.d("SecurityVerifyView","From account login or offline device, verification successful, close the page.");
        } else if (action.equals("com.brivator.e2ee.action.E2EE_RECOVERY_AND_FIRST_OPEN")) {
            // Without a listener, the result of the trusted-device check is only logged.
            if (viewEventListener != null) {
                viewEventListener.onVerifyResult(result);
            }
            Logger.d("SecurityVerifyView","offline device is on and open. result:" + result);
        } else if ("com.brivator.e2ee.action.CHANGE_RECOVERY".equals(action)) {
            Toast.makeText(activity, activity.getString(R.string.verify_code_success_textView),
                    Toast.LENGTH_SHORT).show();
            activity.finish();
        } else {
            // Reuses the launching intent, with its extras, to open the result screen, so
            // setIntent must have supplied a non-null intent.
            intent.setClass(activity, E2EEResultActivity.class);
            intent.putExtra("start_origin", "SecurityVerficationFragment");
            activity.startActivity(intent);
            activity.finish();
        }
    }

    /**
     * Sets a 30dp spacer above the camera area and a centred 384x272dp camera layout. Both are
     * built as LinearLayout parameters, so the views need a LinearLayout parent.
     */
    public void updateLayoutParams() {
        LinearLayout.LayoutParams paramSpace = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(getContext(), 30));
        cameraViewSpace.setLayoutParams(paramSpace);

        int width = dpToPx(getContext(), 384);
        int height = dpToPx(getContext(), 272);
        LinearLayout.LayoutParams paramsView = new LinearLayout.LayoutParams(width, height);
        paramsView.gravity = Gravity.CENTER;
        cameraLayout.setLayoutParams(paramsView);
    }

    private int dpToPx(Context ctx, int dp) {
        float density = ctx.getResources().getDisplayMetrics().density;

        // Adding 0.5 before truncating rounds to the nearest pixel; for example, 30dp at density
        // 2.75 gives 82.5 + 0.5, which becomes 83.
        return (int) (dp * density + 0.5f);
    }

    private void onCameraViewClick(View view) {
        // Tapping the preview asks for focus. The outcome comes back through onFocusResult.
        cameraView.startAutoFocus();
    }

    public void setAction(String action) {
        this.action = action;
    }

    /**
     * Sets the action from the intent and parses its request data. Calling setAction afterwards
     * overrides the action but keeps the parsed request data.
     */
    public void setIntent(Intent intent) {
        this.intent = intent;
        this.action = intent.getAction();
        this.requestData = RequestParser.parse(intent);
    }

    public void setAgreePermission(boolean agreePermission) {
        this.agreePermission = agreePermission;
    }

    public void setOnViewEventListener(ViewEventListener viewEventListener) {
        this.viewEventListener = viewEventListener;
    }
}
