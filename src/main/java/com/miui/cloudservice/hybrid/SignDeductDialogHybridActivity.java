/*
 * Shows a web page as a dialog over a dimmed mask and records how long the page takes to load. The
 * dialog sits at the bottom, or in the centre on tablets. launch builds the URL from a stored
 * address plus a source parameter. onCreate wires up the mask, places the dialog and slides it in
 * after the first layout. finish is overridden so that every close slides the dialog out before
 * the activity really ends. The WebView client and a JavaScript bridge write timestamps into
 * shared fields, and when the page signals it is ready, onH5PageLoaded hides the spinner, shows
 * the WebView and reports the timings.
 */
package com.miui.cloudservice.hybrid;

import jsbridge.AccountJsInterface;
import jsbridge.BaseJsInterface;
import jsbridge.DismissListener;
import jsbridge.HybridJsBridge;

import logging.Logger;

import stats.PageStats;
import stats.StatsParams;
import stats.StatsTracker;

import utils.DialogUtils;
import utils.PreferenceViewHelper;

import web.BaseWebViewClient;

import android.accounts.Account;
import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.miui.cloudservice.R;
import com.miui.cloudservice.ui.BaseHybridActivity;
import com.miui.cloudservice.ui.BrivaTorHybridActivity;
import com.miui.cloudservice.util.IntentUtils;

import miui.os.Build;

import miuix.animation.property.ViewProperty;

public class SignDeductDialogHybridActivity extends BrivaTorHybridActivity implements DismissListener {

    private View loadingView;
    private View dialogView;
    private View maskView;
    /**
     * createTime, h5PageStartTime and autoLoginRequestTime are SystemClock.elapsedRealtime
     * readings, and the other longs are durations in milliseconds. For the two auto-login
     * durations, 0 means nothing was recorded and that stat is left out.
     */
    private long createTime;
    private long h5PageStartTime;
    private long pageLoadingExcludeH5Time;
    private long autoLoginTimeBeforePageCreate;
    private long autoLoginRequestTime;
    private long autoLoginTimeAfterPageStarted;
    /**
     * Cleared on the first onPageStarted, so later page starts do not move the start timestamps.
     */
    private boolean pageStartPending = true;

    /**
     * Example: with source "settings", the URL extra becomes the stored sign-deduct URL with
     * source=settings added to its query. autoLoginTimeBeforePageCreate travels as an extra and is
     * read back in onCreate, with 0 as the default.
     */
    public static void launch(Context context, String source, long autoLoginTimeBeforePageCreate) {
        Intent intent = new Intent(context, SignDeductDialogHybridActivity.class);
        intent.putExtra("com.miui.sdk.hybrid.extra.URL",
                Uri.parse(PreferenceViewHelper.getSignDeductUrl(context)).buildUpon()
                        .appendQueryParameter("source", source).toString());
        intent.putExtra(
                "auto_login_time_before_page_create", autoLoginTimeBeforePageCreate);
        IntentUtils.prepareIntent(intent);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        // Read after super.onCreate returns, so the base class setup is not counted in any
        // duration measured from here.
        createTime = SystemClock.elapsedRealtime();
        autoLoginTimeBeforePageCreate =
                getIntent().getLongExtra("auto_login_time_before_page_create", 0);

        maskView = findViewById(R.id.sign_deduct_mask);
        // Tapping the dimmed area outside the dialog closes it through the animated finish.
        maskView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        loadingView = findViewById(R.id.sign_deduct_loading);


        // Tablets centre the dialog; other devices pin it to the bottom edge, centred
        // horizontally.
        int gravity = Build.IS_TABLET ? Gravity.CENTER : Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        dialogView = findViewById(R.id.sign_deduct_dialog);
        // The cast needs the dialog's parent in the layout to be a FrameLayout, otherwise onCreate
        // throws ClassCastException.
        FrameLayout.LayoutParams dialogParams = (FrameLayout.LayoutParams) dialogView.getLayoutParams();
        dialogParams.gravity = gravity;
        dialogView.setLayoutParams(dialogParams);

        // The slide-in needs the measured height, which exists only after layout. The listener
        // removes itself first so that later layouts do not replay the animation.
        dialogView.getViewTreeObserver()
                .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        dialogView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        animateIn();
                    }
                });

        // let the dialog draw behind translucent system bars
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS
                | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION
                | WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    }

    /**
     * Starts the dialog below its resting place, offset by its height plus its vertical margins,
     * and slides it up over 280 ms while the mask fades in. Example: a height of 600 with margins
     * of 0 and 24 gives an offset of 624 px that eases to 0. Without margin params the dialog
     * appears with no animation.
     */
    private void animateIn() {
        ViewGroup.LayoutParams params =
                dialogView.getLayoutParams();
        if (!(params instanceof ViewGroup.MarginLayoutParams)) {
            return;
        }
        ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams) params;
        float diff = margins.bottomMargin + margins.topMargin + dialogView.getHeight();
        dialogView.setTranslationY(diff);
        maskView.setAlpha(0f);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet
                .playTogether(
                        ObjectAnimator.ofFloat(dialogView, ViewProperty.TRANSLATION_Y.getName(), diff, 0),
                        ObjectAnimator.ofFloat(maskView, ViewProperty.ALPHA.getName(), 0f, 1f));
        animatorSet.setDuration(280);
        animatorSet.setInterpolator(new DecelerateInterpolator(0.6f));
        animatorSet.start();
    }

    @Override
    public void finish() {
        animateOut();
    }

    /**
     * Reverses animateIn in 150 ms: the dialog drops by the same height-plus-margins distance and
     * the mask fades out. The real finish runs from the listener on either end or cancel, so the
     * activity still closes if the animation is interrupted. Without margin params it finishes at
     * once.
     */
    private void animateOut() {
        ViewGroup.LayoutParams params = dialogView.getLayoutParams();
        if (!(params instanceof ViewGroup.MarginLayoutParams)) {
            super.finish();
            return;
        }

        ViewGroup.MarginLayoutParams margins =
                (ViewGroup.MarginLayoutParams)
                        dialogView.getLayoutParams();
        float diff = margins.bottomMargin + margins.topMargin + dialogView.getHeight();
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet
                .playTogether(
                        ObjectAnimator.ofFloat(dialogView, ViewProperty.TRANSLATION_Y.getName(), 0, diff),
                        ObjectAnimator.ofFloat(maskView, ViewProperty.ALPHA.getName(), 1f, 0f));
        animatorSet.setDuration(150);
        animatorSet.setInterpolator(new DecelerateInterpolator(0.6f));
        animatorSet.addListener(
                new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        SignDeductDialogHybridActivity.super.finish();
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {
                        SignDeductDialogHybridActivity.super.finish();
                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {
                    }
                });
        animatorSet.start();
    }

    @Override
    protected boolean isAccountLoginEnabled() {
        return false;
    }

    @Override
    protected BaseJsInterface createJsBridge(
            Activity activity, Account account, WebView webView, HybridJsBridge hybridJsBridge) {
        // Supplies the page's JavaScript bridge, which adds onWebViewPageRealLoaded to the account
        // interface.
        return new SignDeductJsBridge(this, account, webView, hybridJsBridge);
    }

    private class SignDeductJsBridge extends AccountJsInterface {

        public SignDeductJsBridge(
                Activity activity,
                Account account,
                WebView webView,
                HybridJsBridge hybridJsBridge) {
            super(activity, account, webView, hybridJsBridge);
        }

        @JavascriptInterface
        public void onWebViewPageRealLoaded() {
            try {
                SignDeductDialogHybridActivity.this.onFinishPageLoaded(handler);
            } catch (Exception e) {
                Logger.e("WebViewDialogActivity", "on dialog page real loaded exception :" + e);
                SignDeductDialogHybridActivity.this.onFinishPageLoaded(handler);
            }
        }
    }

    @Override
    protected BaseWebViewClient createWebClient(Context context, HybridJsBridge hybridJsBridge) {
        // Supplies the client that shows the spinner and records the page-start and login-request
        // times.
        return new SignDeductWebClient(this, hybridJsBridge);
    }

    private class SignDeductWebClient extends BaseHybridActivity.HybridWebViewClient {

        public SignDeductWebClient(
                Context context, HybridJsBridge hybridJsBridge) {
            super(context, hybridJsBridge);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // The spinner shows on every page start, but the timing fields are set only on the
            // first one. Example: created at 10,000 ms and started at 10,300 ms gives a
            // pageLoadingExcludeH5Time of 300.
            super.onPageStarted(view, url, favicon);
            loadingView.setVisibility(View.VISIBLE);
            if (pageStartPending) {
                Logger.i("SignDeductDialogHybridClient", "H5 page started loaded .");
                h5PageStartTime = SystemClock.elapsedRealtime();
                pageLoadingExcludeH5Time = SystemClock.elapsedRealtime() - createTime;
                pageStartPending = false;
            }
        }

        @Override
        public void onReceivedLoginRequest(
                WebView view, String realm, String args, String redirectUrl) {
            Logger.i("SignDeductDialogHybridClient", "H5 page received auto login request .");
            // Marks when the page asked for login; onAccountAutoLoginSuccess subtracts this time
            // to get the login duration.
            autoLoginRequestTime = SystemClock.elapsedRealtime();
            super.onReceivedLoginRequest(view, realm, args, redirectUrl);
        }
    }

    @Override
    protected boolean isTitleBarEnabled() {
        return false;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_sign_deduct_dialog_hybrid;
    }

    /**
     * Called through DismissListener and closes the dialog with the exit animation.
     */
    @Override
    public void onDismissRequested() {
        finish();
    }

    @Override
    public void onReceiveLoadUrlError() {
        // Hides the spinner, then leaves the error handling to the base class.
        loadingView.setVisibility(View.GONE);
        super.onReceiveLoadUrlError();
    }

    @Override
    public void onFinishPageLoaded(Handler handler) {
        // With a null handler nothing is posted, so the spinner stays and no load stats are sent.
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    onH5PageLoaded();
                }
            });
        }
    }

    public void onH5PageLoaded() {
        Logger.i("WebViewDialogActivity", "H5 page real loaded .");
        loadingView.setVisibility(View.GONE);
        webView.setVisibility(View.VISIBLE);
        // Both durations are measured when the page reports ready. Example: createTime 10,000,
        // h5PageStartTime 10,300 and a current time of 11,500 give an H5 time of 1,200 ms and a
        // total of 1,500 ms.
        final long h5PageLoadingTime = SystemClock.elapsedRealtime() - h5PageStartTime;
        final long pageLoadingTime = SystemClock.elapsedRealtime() - createTime;
        StatsTracker.trackEvent(
                "sign_deduct_H5_page_loading",
                new StatsParams.Filler() {
                    @Override
                    public void fill(StatsParams param) {
                        // Zero means the value was never measured, so the key is left out rather
                        // than reported as 0.
                        if (autoLoginTimeBeforePageCreate != 0) {
                            param.putLong(
                                    "auto_login_time_before_h5_page_create",
                                    autoLoginTimeBeforePageCreate);
                        }
                        param.putLong("page_loading_exclude_h5_page_time", pageLoadingExcludeH5Time);
                        if (autoLoginTimeAfterPageStarted != 0) {
                            param.putLong(
                                    "auto_login_time_after_page_started", autoLoginTimeAfterPageStarted);
                        }
                        param.putLong("page_H5_loading_time", h5PageLoadingTime);
                        param.putLong("page_loading_time", pageLoadingTime);
                    }
                },
                "600.1.11.1.27769");

        // Any load error counted by the base class marks the whole load as a failure, even though
        // the page did report ready.
        if (loadErrorCount == 0) {
            PageStats.trackLoadSuccess(this, getWebViewPageType());
        } else {
            PageStats.trackLoadFailure(this, getWebViewPageType());
        }
    }

    @Override
    public String getWebViewPageType() {
        return "WebViewDialogActivity";
    }

    @Override
    public void onAccountAutoLoginCancel() {
        super.onAccountAutoLoginCancel();
        loadingView.setVisibility(View.GONE);
    }

    @Override
    public void onAccountAutoLoginFailed(String message) {
        super.onAccountAutoLoginFailed(message);
        // Hides both the dialog and the mask and shows the login-failed dialog in their place. The
        // activity is passed twice, once as the DismissListener whose onDismissRequested calls
        // finish.
        maskView.setVisibility(View.GONE);
        dialogView.setVisibility(View.GONE);
        DialogUtils.showLoginFailedDialog(this, this);
        PageStats.trackAutoLoginFailed();
    }

    @Override
    public void onAccountAutoLoginStart() {
        super.onAccountAutoLoginStart();
    }

    @Override
    public void onAccountAutoLoginSuccess(String msg) {
        Logger.i("WebViewDialogActivity", "H5 page auto login success .");
        // Example: a request at 20,000 ms and a success at 20,800 ms give 800, which the load
        // stats report only when it is not zero.
        autoLoginTimeAfterPageStarted = SystemClock.elapsedRealtime() - autoLoginRequestTime;
        super.onAccountAutoLoginSuccess(msg);
    }
}
