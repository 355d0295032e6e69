/*
 * Shows an entry screen for the lock-screen credential of a device. The layout_loading panel
 * (mInputLayout) shows first; the info panel appears once device data arrives, and the empty panel
 * appears if it is missing. load() asks an AppKeyJsonDecoder for devices and passes the first
 * device's name, credential type, lock-screen type and id to showDeviceInfo. showDeviceInfo sets
 * the title, switches the AuthInputView to the matching input type and, on submit, runs a
 * PinVerifier whose result applyVerifyResult turns into either a verified PinResult for the
 * OtherLockScreenCallback or an error message. setKeyBoxRequest and setListener need to be called
 * before load, because showDeviceInfo and the forget-PIN dialog read mKeyBoxUtils flags and call
 * the listener.
 */
package com.miui.cloudservice.keybox.ui.lockScreen;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import auth.PatternResult;

import com.miui.cloudservice.CloudPlurals;
import com.miui.cloudservice.CloudPreferenceKeys;
import com.miui.cloudservice.CloudServiceResources;
import com.miui.cloudservice.CloudViewIds;
import com.miui.micloudlockscreen.ui.AuthInputBaseView;
import com.miui.micloudlockscreen.ui.AuthInputView;

import common.LockTypeConverter;
import common.OnResultListener;

import device.DeviceInfo;
import device.LocalPin;

import error.ErrorResources;

import key.PinResult;

import layout.ViewLayoutHelper;

import log.Logger;

import miuix.appcompat.app.ProgressDialog;

import request.KeyBoxRequest;

import stat.StatDialogBuilder;
import stat.StatHelper;

public class OtherLockScreenView extends FrameLayout {

    private TextView mTitleView;
    private TextView mSubtitleView;
    private TextView mErrorView;
    private AuthInputView mPinInput;
    private View mHeaderView;

    private Context mContext;
    private OtherLockScreenCallback mListener;
    private Space mSpacer;
    private LinearLayout mTipLayout;
    private ConstraintLayout mButtonLayout;
    private Button mCancelBtn;
    private Button mNextBtn;
    /**
     * When true, the forget-PIN dialog uses its recovery-key layout and the forget link always
     * stays visible.
     */
    private boolean mIsNeedRecoveryKey;
    private TextView mForgetPinTv;
    private String mUserID;
    private ProgressDialog mProgressDialog;
    private LinearLayout mInputLayout;
    private LinearLayout mInfoLayout;
    private ConstraintLayout mEmptyLayout;
    private AppKeyJsonDecoder mDeviceModel;
    /**
     * Taken from the loaded result's ownedByMe flag; it decides which buttons the forget-PIN
     * dialog offers.
     */
    private boolean mDeviceOwned;
    private LocalPin mLocalPin;
    private PinVerifier mPinVerifier;
    private KeyBoxRequest mKeyBoxUtils;
    /**
     * Stays true until setKeyBoxRequest asks the KeyBoxRequest.
     */
    private boolean mIsBiometricAvailable = true;
    /**
     * Bound to the main looper, so the delayed error hide runs on the UI thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private Runnable mHideErrorRunnable;
    /**
     * Set by the first failure with code 411, so the second 411 failure and any after it reveal
     * the tip panel.
     */
    private boolean mWrongPinOnce = false;
    /**
     * True when the request source is "account"; the device title then goes into the subtitle view
     * and the title view shows a fixed account title.
     */
    private boolean mIsAccountMode = false;

    public interface OtherLockScreenCallback {

        void onRecoverRequested();

        void onConfirmRequested();

        void onPinVerified(PinResult pin);

        void onForgetPin();

        void addWindowFlags(int flags);
    }

    public OtherLockScreenView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * Inflation must come before bindViews, which looks up the inflated children; the decoder and
     * verifier start without user info until setKeyBoxRequest supplies it.
     */
    private void initView(Context context) {
        mContext = context;
        LayoutInflater.from(context).inflate(CloudPreferenceKeys.other_lock_screen_view, this, true);
        bindViews(context);
        mDeviceModel = new AppKeyJsonDecoder();
        mPinVerifier = new PinVerifier();
    }

    private void bindViews(Context context) {
        mInfoLayout = findViewById(CloudViewIds.layout_content);
        mInputLayout = findViewById(CloudViewIds.layout_loading);
        mEmptyLayout = findViewById(CloudViewIds.layout_empty);
        mInfoLayout.setVisibility(GONE);
        mInputLayout.setVisibility(VISIBLE);
        mEmptyLayout.setVisibility(GONE);
        mSpacer = findViewById(CloudViewIds.space_tip);
        mTipLayout = findViewById(CloudViewIds.layout_tip);
        ImageView close = findViewById(CloudViewIds.iv_tip_close);
        close.setOnClickListener(
                view -> onTipCloseClick(view));

        TextView tipContent = findViewById(CloudViewIds.tv_tip_content);
        tipContent.setText(CloudServiceResources.tip_content);

        mTitleView = findViewById(CloudViewIds.tv_title);
        mSubtitleView = findViewById(CloudViewIds.tv_subtitle);
        mSubtitleView.setText(CloudServiceResources.subtitle);
        mErrorView = findViewById(CloudViewIds.tv_error);
        mPinInput = findViewById(CloudViewIds.auth_input_view);
        mHeaderView = findViewById(CloudViewIds.layout_header);
        mForgetPinTv = findViewById(CloudViewIds.tv_forget_pin);
        String forgetPin = context.getString(CloudServiceResources.forget_pin);
        // The whole string is one underlined ClickableSpan; LinkMovementMethod lets it receive
        // taps, and highlight color 0 draws no press highlight.
        SpannableString ss = new SpannableString(forgetPin);
        ss.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                showForgetPinDialog();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(true);
            }
        }, 0, forgetPin.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mForgetPinTv.setVisibility(VISIBLE);
        mForgetPinTv.setText(ss);
        mForgetPinTv.setMovementMethod(LinkMovementMethod.getInstance());
        mForgetPinTv.setHighlightColor(0);

        Button button = findViewById(CloudViewIds.btn_empty_action);
        button.setOnClickListener(
                view -> onConfirmClick(view));

        mButtonLayout = findViewById(CloudViewIds.layout_buttons);
        mCancelBtn = findViewById(CloudViewIds.btn_cancel);
        mCancelBtn.setText(CloudServiceResources.cancel);
        mCancelBtn.setOnClickListener(
                view -> onCancelClick(view));

        mNextBtn = findViewById(CloudViewIds.btn_next);
        mNextBtn.setText(CloudServiceResources.next);
        // Stays disabled until the input view reports valid input.
        mNextBtn.setEnabled(false);
        mNextBtn.setOnClickListener(
                view -> onNextClick(view));
        ViewLayoutHelper.adjust(this, findViewById(CloudViewIds.content_container));
    }

    /**
     * Puts the spacer back in place of the tip, the reverse of what a repeated 411 failure does.
     */
    private void onTipCloseClick(View view) {
        mSpacer.setVisibility(View.VISIBLE);
        mTipLayout.setVisibility(View.GONE);
    }

    private void onConfirmClick(View view) {
        mListener.onConfirmRequested();
    }

    private void onCancelClick(View view) {
        StatHelper.trackEvent("e2ee_other_lockscreen_cancel", null, null, null);
        ((Activity) mContext).finish();
    }

    private void onNextClick(View view) {
        StatHelper.trackEvent("e2ee_other_lockscreen_next", null, null, null);
        submitPin();
    }

    /**
     * Builds the buttons from three inputs: the recovery-key mode, flag 16 on the request, and
     * ownership. Example: a device that is not owned, with no recovery key and flag 16 set, gets a
     * recover message, a neutral recover button and a positive alternative button that calls
     * onForgetPin. An owned device without flag 16 gets only the negative button, which is why
     * showDeviceInfo hides the link in that case.
     */
    public void showForgetPinDialog() {
        StatDialogBuilder builder = new StatDialogBuilder(mContext);
        builder.setStatKey("e2ee_button_forget_screen");
        builder.setCancelable(true);
        builder.setCanceledOnTouchOutside(true);
        builder.setShowCheckBox(false);
        builder.setTitle(CloudServiceResources.forget_pin_title);
        builder.setTitleCentered(true);
        builder.setNegativeButton(CloudServiceResources.forget_pin_cancel, null);
        if (mIsNeedRecoveryKey) {
            builder.setMessage(mDeviceOwned ? CloudServiceResources.forget_pin_message_owned
                    : CloudServiceResources.forget_pin_message_not_owned);
            builder.setPositiveButton(CloudServiceResources.forget_pin_confirm, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    mListener.onForgetPin();
                }
            });
            if (!mDeviceOwned) {
                builder.setNeutralButton(CloudServiceResources.forget_pin_alternative, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mListener.onRecoverRequested();
                    }
                });
            }
        } else {
            // mKeyBoxUtils must already be set through setKeyBoxRequest.
            if (mKeyBoxUtils.flags.has(16)) {
                if (mDeviceOwned) {
                    builder.setPositiveButton(CloudServiceResources.forget_pin_recover, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            mListener.onRecoverRequested();
                        }
                    });
                } else {
                    builder.setMessage(CloudServiceResources.forget_pin_message_recover);
                    builder.setNeutralButton(CloudServiceResources.forget_pin_recover, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            mListener.onRecoverRequested();
                        }
                    });
                }
            }
            if (!mDeviceOwned) {
                builder.setPositiveButton(CloudServiceResources.forget_pin_alternative, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mListener.onForgetPin();
                    }
                });
            }
        }
        builder.create().show();
    }

    public void release() {
        // Listeners are cleared along with the cancels, so no late load or verify result touches
        // the view after release.
        if (mDeviceModel != null) {
            mDeviceModel.setOnResultListener(null);
            mDeviceModel.cancel();
            mPinVerifier.setOnResultListener(null);
            mPinVerifier.cancel();
        }
        if (mHandler != null) {
            mHandler.removeCallbacks(mHideErrorRunnable);
        }
        dismissProgressDialog();
    }

    public void load() {
        // The single decoder created in initView is reused; any load still running is cancelled
        // before the next one starts.
        if (mDeviceModel != null) {
            mDeviceModel.cancel();
        }
        mDeviceModel.load(mContext);
        mDeviceModel.setOnResultListener(new OnResultListener() {
            @Override
            public void onResult() {
                if (mDeviceModel.getResult() instanceof AppKeyJsonDecoder.Loaded) {
                    AppKeyJsonDecoder.Loaded loadedDevice =
                            (AppKeyJsonDecoder.Loaded) mDeviceModel.getResult();
                    // Only the first device of the loaded list is used.
                    DeviceInfo device = (DeviceInfo) loadedDevice.devices.get(0);
                    String deviceName = device.deviceName;
                    Logger.log("OtherLockScreenView", "deviceName : " + deviceName);
                    String title = mIsAccountMode
                            ? String.format(mContext.getString(CloudServiceResources.title_account_device), deviceName)
                            : String.format(mContext.getString(CloudServiceResources.title_device), deviceName);
                    int inputType = LockTypeConverter.toInputType(device.credentialType);
                    showDeviceInfo(title, inputType, device.lockscreenType, device.deviceId, loadedDevice.ownedByMe);
                } else {
                    showDeviceInfo(null, 0, 0, null, false);
                }
            }
        });
    }

    public void showDeviceInfo(String title, int inputType, int lockscreenType,
            String deviceId, boolean ownedByMe) {
        // The failed-load branch passes null and zeros, which lands here and shows only the empty
        // panel.
        if (title == null || inputType == 0 || lockscreenType == 0) {
            mInfoLayout.setVisibility(View.GONE);
            mInputLayout.setVisibility(View.GONE);
            mEmptyLayout.setVisibility(View.VISIBLE);
            return;
        }
        mDeviceOwned = ownedByMe;
        // INVISIBLE keeps the link's space in the layout, and the link is hidden only in the case
        // where the dialog would offer no action button.
        if (!mIsNeedRecoveryKey) {
            if (ownedByMe && !mKeyBoxUtils.flags.has(16)) {
                mForgetPinTv.setVisibility(View.INVISIBLE);
            }
        }
        if (mIsAccountMode) {
            mSubtitleView.setText(title);
        } else {
            mTitleView.setText(title);
        }

        // Input type 65536 removes the Cancel and Next row; any other type asks the listener to
        // add window flag 131072.
        if (inputType == 65536) {
            mButtonLayout.setVisibility(View.GONE);
        } else {
            mListener.addWindowFlags(131072);
        }
        mInfoLayout.setVisibility(View.VISIBLE);
        mInputLayout.setVisibility(View.GONE);
        mEmptyLayout.setVisibility(View.GONE);
        // deviceId and inputType from this call are captured for the verify request, so a later
        // load with different data installs a fresh listener.
        mPinInput.switchInputType(inputType, new AuthInputBaseView.AuthInputListener() {
            @Override
            public void onInputInvalid() {
                mNextBtn.setEnabled(false);
            }

            @Override
            public void onInputValid() {
                mNextBtn.setEnabled(true);
            }

            @Override
            public void onInputSubmitted(PatternResult result) {
                showProgressDialog();
                mPinInput.setInputEnabled(true);
                // The lock type is converted back from the input type, so the verifier receives
                // the same credential type the device reported.
                mPinVerifier.verify(mContext, mLocalPin, deviceId, result.getValue(),
                        LockTypeConverter.fromInputType(inputType),
                        mUserID,
                        mIsBiometricAvailable);
                mPinVerifier.setOnResultListener(new OnResultListener() {
                    @Override
                    public void onResult() {
                        applyVerifyResult(mPinVerifier.getResult());
                    }
                });
            }
        });
    }

    /**
     * The progress dialog is dismissed for every result; a result that is neither Success nor
     * Failure changes nothing else.
     */
    private void applyVerifyResult(PinVerifier.AppKeyInfo result) {
        dismissProgressDialog();
        if (result instanceof PinVerifier.Success) {
            mPinInput.setInputEnabled(false);
            mListener.onPinVerified(((PinVerifier.Success) result).getPin());
        } else if (result instanceof PinVerifier.Failure) {
            PinVerifier.Failure failure = (PinVerifier.Failure) result;
            mErrorView.setVisibility(View.VISIBLE);
            mPinInput.postShowError();
            mNextBtn.setEnabled(false);
            // A message found through ErrorResources for the "verify_remote_pin" context, meaning
            // an id of 0 or more, takes priority over the numeric code switch.
            int nResId = ErrorResources.getMessageResId(mContext, failure.error, "verify_remote_pin");
            if (nResId >= 0) {
                mErrorView.setText(nResId);
            } else {
                // Example for code 411: the first failure only sets mWrongPinOnce and shows the
                // message, and the second also hides the spacer and shows the tip panel.
                switch (failure.code) {
                    case 411:
                        mErrorView.setText(CloudServiceResources.verify_error_411);
                        if (mWrongPinOnce) {
                            mSpacer.setVisibility(GONE);
                            mTipLayout.setVisibility(VISIBLE);
                        } else {
                            mWrongPinOnce = true;
                        }
                        break;
                    case 414:
                        // Quantity 1 selects the plural form, and the second 1 fills its format
                        // argument.
                        mErrorView.setText(getResources().
                                getQuantityString(CloudPlurals.verify_error_414, 1, 1));
                        break;
                    case 425:
                        mErrorView.setText(CloudServiceResources.verify_error_425);
                        break;
                    case 501:
                        mErrorView.setText(CloudServiceResources.verify_error_501);
                        break;
                    default:
                        mErrorView.setText(CloudServiceResources.verify_error_default);
                        break;
                }
            }
            // Any earlier pending hide is removed first, so only the newest one remains posted.
            mHandler.removeCallbacks(mHideErrorRunnable);
            mHideErrorRunnable = () -> hideErrorText();
            // The error stays visible for 2000 ms before hideErrorText runs.
            mHandler.postDelayed(mHideErrorRunnable, 2000);
        }
    }

    private void hideErrorText() {
        // INVISIBLE keeps the error line's space, so the layout does not shift when the message
        // clears.
        mErrorView.setVisibility(INVISIBLE);
        mPinInput.setInputEnabled(false);
    }

    public View getHeaderView() {
        return mHeaderView;
    }

    public View getInputView() {
        return mPinInput;
    }

    /**
     * Read by showDeviceInfo and showForgetPinDialog, so it must be set before they run to take
     * effect.
     */
    public void setIsNeedRecoveryKey(boolean isNeedRecoveryKey) {
        mIsNeedRecoveryKey = isNeedRecoveryKey;
    }

    public void setKeyBoxRequest(KeyBoxRequest keyBoxRequest) {
        mKeyBoxUtils = keyBoxRequest;
        mIsBiometricAvailable = mKeyBoxUtils.isBiometricAvailable(getContext());
        mUserID = mKeyBoxUtils.getUserId();
        // The source must equal "account" exactly; a null source compares false rather than
        // throwing.
        mIsAccountMode = "account".equals(mKeyBoxUtils.source);
        if (mIsAccountMode) {
            mTitleView.setText(CloudServiceResources.title_account);
        }
        if (mDeviceModel != null) {
            // Both models get the request's UnLoginUserInfo, which is why this must run before
            // load or verify.
            mDeviceModel.setUserInfo(mKeyBoxUtils.getUnLoginUserInfo());
        }
        if (mPinVerifier != null) {
            mPinVerifier.setUserInfo(mKeyBoxUtils.getUnLoginUserInfo());
        }
    }

    public void setListener(OtherLockScreenCallback listener) {
        mListener = listener;
    }

    /**
     * Passed unchanged to every PinVerifier.verify call.
     */
    public void setLocalPin(LocalPin encrypteredPin) {
        mLocalPin = encrypteredPin;
    }

    public void submitPin() {
        // The Next button reaches verification through here and the input view's onInputSubmitted
        // callback.
        mPinInput.submitInput();
    }

    private void showProgressDialog() {
        // The dialog is built once and reused on later verifications.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mContext);
            mProgressDialog.setMessage(mContext.getString(CloudServiceResources.verifying));
            mProgressDialog.setEnableEnterAnim(false);
            mProgressDialog.setCanceledOnTouchOutside(false);
        }
        mProgressDialog.show();
    }

    private void dismissProgressDialog() {
        // Checking for null and showing lets release call this even when no dialog was ever
        // created.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }
}
