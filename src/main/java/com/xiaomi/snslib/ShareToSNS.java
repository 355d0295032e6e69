package com.xiaomi.snslib;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.miui.cloudservice.R;
import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.WeiboParameters;
import com.weibo.sdk.android.net.AsyncWeiboRunner;
import com.weibo.sdk.android.net.RequestListener;
import com.weibo.sdk.android.util.Utility;

import miui.cloud.XiaomiAccountManager;

public class ShareToSNS {

    public enum SNSType {
        SINA
    }


    /**
     * @param context                The context
     * @param textContent            The textual content to post
     * @param imageUriOrUrl          The URI or URL for the image to be posted along with the
     *                               textual content. An "http://" or "https://" URL is shared
     *                               as a URL, any other value is uploaded as a picture
     * @param latitude               Geographic location latitude
     * @param longitude              Geographic location longitude
     * @param snsType                The SNS website to post to
     * @param installNotifyCallback  The callback notified when sharing starts, succeeds or fails
     * @param onlyUseApi             This indicates whether only the API of the SNS web site may be
     *                               used, never the installed SNS client
     * @param showToast              This indicates whether to show a toast to show the result of
     *                               sharing
     * @param useHighQualityPicture  This indicates whether to upload pictures in high quality
     *                               even when the network is metered
     */
    public static void shareMessage(final Context context, final String textContent,
            final String imageUriOrUrl, final String latitude, final String longitude,
            final SNSType snsType, final ShareCallback installNotifyCallback,
            final boolean onlyUseApi, final boolean showToast, final boolean useHighQualityPicture) {
        switch (snsType) {
        case SINA:
            shareMessageBySina(context, new WeiboShareParams(textContent, imageUriOrUrl, latitude,
                    longitude), installNotifyCallback, onlyUseApi, showToast,
                    useHighQualityPicture);
            break;
        default:
            break;
        }
    }

    private static void shareMessageBySina(final Context context, final WeiboParams weiboParams,
            final ShareCallback callback, final boolean onlyUseApi, final boolean showToast,
            final boolean useHighQualityPicture) {
        // The token lookup and network probe run off the main thread; the sharing decision and
        // request start in onPostExecute on the main thread.
        new AsyncTask<Void, Void, String>() {

            @Override
            protected String doInBackground(Void... params) {
                // Upload in high quality when forced or on an unmetered network
                try {
                    // A SecurityException here leaves the Weibo picture quality setting unchanged
                    // and does not stop the share.
                    Weibo.setWifi(useHighQualityPicture || isUnmeteredNetworkConnected(context));
                } catch (SecurityException e) {
                    // Ignored when the network state may not be read
                }
                return XiaomiAccountManager.getSnsAccessToken(context,
                        SNSUtil.getSNSAccessTokenKey(SNSType.SINA));
            }

            @Override
            protected void onPostExecute(final String accessToken) {
                // Without an Activity nothing is shared and no callback fires, because the client,
                // binding page and UI-thread callbacks all need one.
                if (!(context instanceof Activity)) {
                    return;
                }

                final Activity activity = (Activity) context;
                if (TextUtils.isEmpty(accessToken)) {
                    // Without an access token, share through the installed SINA weibo client
                    // unless only the API may be used or the image is a URL; otherwise move to
                    // the binding page for binding the SINA weibo account.
                    final boolean notSharableByClient = !(weiboParams instanceof WeiboShareParams)
                            || WeiboShareParams.SHARE_TYPE_URL
                                            == ((WeiboShareParams) weiboParams).getShareType();
                    if (onlyUseApi || !SNSUtil.isSNSClientInstalled(activity, SNSType.SINA)
                            || notSharableByClient) {
                        SNSUtil.bindSNS(activity, SNSType.SINA);
                    } else {
                        // This cast holds because notSharableByClient is false only for
                        // WeiboShareParams.
                        final WeiboShareParams sharedParams = (WeiboShareParams) weiboParams;
                        SNSUtil.shareMessageBySnsClient(activity, sharedParams.getShareContent(),
                                sharedParams.getShareImage(), SNSType.SINA);
                    }
                    return;
                }

                // onShareStart is called on the main thread before the request and never on the
                // paths without a token.
                if (null != callback) {
                    callback.onShareStart();
                }
                final WeiboParameters parameters = weiboParams.buildParams(accessToken);
                final String serverUrl = weiboParams.getServerUrl();
                if (showToast) {
                    showToast(context, R.string.sina_share_pendding);
                }

                // The request is asynchronous; the listener may run off the UI thread, which is
                // why toasts and callbacks are posted back.
                AsyncWeiboRunner.request(serverUrl, parameters, "POST", new RequestListener() {

                    @Override
                    public void onComplete(String response) {
                        if (showToast) {
                            showToast(activity, R.string.sina_share_success);
                        }
                        if (null != callback) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onShareSuccess();
                                }
                            });
                        }
                    }

                    @Override
                    public void onError(WeiboException e) {
                        Log.e("ShareToSNS", "Request for sharing message to sina weibo has errors.", e);
                        // errorSAX parses the error message; a missing or non-numeric code still
                        // falls through to the generic failure text and no token invalidation.
                        final String errorCode = Utility.errorSAX(e.getMessage()).getString("error_code");
                        if (showToast) {
                            showToast(activity, getErrorRes(SNSType.SINA, errorCode));
                        }
                        // Only token-related codes drop the stored token, and the bind page opens
                        // only if invalidation reports success.
                        if (shouldInvalidateAccessToken(errorCode)) {
                            // The application context is kept for the background task so the bind
                            // page can still open after the activity goes away.
                            final Context applicationContext = activity.getApplicationContext();
                            new AsyncTask<Integer, Integer, Boolean>() {
                                @Override
                                protected Boolean doInBackground(Integer... params) {
                                    // Invalidate the current SINA weibo access token
                                    return XiaomiAccountManager.invalidateSnsAccessToken(applicationContext,
                                            SNSUtil.convertTypeToString(SNSType.SINA), accessToken);
                                }

                                @Override
                                protected void onPostExecute(Boolean result) {
                                    if (result) {
                                        SNSUtil.navigateToBindPage(applicationContext, SNSType.SINA);
                                    }
                                }
                            }.execute(0);
                        }
                        if (null != callback) {
                            activity.runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    callback.onShareFail();
                                }
                            });
                        }
                    }
                });
            }

        }.execute();
    }

    /**
     * This returns false when there is no active network or it is not connected, so pictures fall
     * back to the lower quality unless high quality is forced.
     */
    private static boolean isUnmeteredNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(
                Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return (activeNetwork != null && activeNetwork.isConnected()
                && !cm.isActiveNetworkMetered());
    }

    /**
     * Every error resolves to a string resource; SINA codes that are not mapped fall back to
     * sina_share_fail.
     */
    private static int getErrorRes(SNSType snsType, String errorCode) {
        switch (snsType) {
        case SINA:
            return getSinaErrorRes(errorCode);
        default:
            return R.string.sina_share_fail;
        }
    }

    /**
     * Get the proper string resource according to the error code. Usually, we use this method to
     * get the string that tells users what the error is
     *
     * @param errorCode The error code returned by the SINA weibo server for show posting failure
     * @return The string resource that correspond to the error
     */
    private static int getSinaErrorRes(String errorCode) {
        // The digit check comes before parseInt, so empty or non-numeric codes never throw; a long
        // all-digit string can still overflow parseInt.
        if (TextUtils.isEmpty(errorCode) || !TextUtils.isDigitsOnly(errorCode)) {
            return R.string.sina_share_fail;
        }

        // The token codes here must stay matched with shouldInvalidateAccessToken, or the warning
        // text and the token invalidation will disagree.
        switch (Integer.parseInt(errorCode)) {
        case 20019:
            return R.string.sina_share_fail_content_repeat;
        case 21315:
        case 21327:
            return R.string.sina_token_expired_warning;
        case 21319:
        case 21332:
        case 21501:
            return R.string.sina_token_invalid_warning;
        default:
            break;
        }

        return R.string.sina_share_fail;
    }

    /**
     * Shows a toast on the main thread
     */
    private static void showToast(final Context context, final int res) {
        // Posting to the main looper lets this be called from any thread, including the Weibo
        // request listener.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast toast = Toast.makeText(context, res, Toast.LENGTH_SHORT);
                toast.show();
            }
        });
    }

    /**
     * Returns true exactly for the codes that getSinaErrorRes maps to the expired or invalid token
     * warnings.
     */
    private static boolean shouldInvalidateAccessToken(String errorCode) {
        if (TextUtils.isEmpty(errorCode) || !TextUtils.isDigitsOnly(errorCode)) {
            return false;
        }

        switch (Integer.parseInt(errorCode)) {
        case 21315:
        case 21319:
        case 21327:
        case 21332:
        case 21501:
            return true;
        default:
            return false;
        }
    }
}
