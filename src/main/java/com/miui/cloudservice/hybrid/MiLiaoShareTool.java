/*
 * Turns a hybrid page's share request into a share to one chat app, by one of two routes. _share
 * copies the content, share_url and followup query parameters into the inherited share state, then
 * shareToMiliao either sends a request through the app's SDK, when VersionManager reports a
 * supported version, or builds an explicit ACTION_SEND intent for the activity that
 * getTargetIntent finds. Both routes stop without sending when the inherited mIsAvailable flag is
 * false. The parent's shared lock is released once shareToMiliao returns.
 */
package com.miui.cloudservice.hybrid;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.miui.cloudservice.R;
import com.miui.cloudservice.util.ShareUtils;
import com.xiaomi.channel.sdk.MLImgObj;
import com.xiaomi.channel.sdk.MLShareApiFactory;
import com.xiaomi.channel.sdk.MLShareMessage;
import com.xiaomi.channel.sdk.MLShareReq;
import com.xiaomi.channel.sdk.VersionManager;

import java.io.File;
import java.util.List;

import miuix.hybrid.HybridView;

public class MiLiaoShareTool extends GeneralShareTool {
    /**
     * Messages from this class are logged under the parent's tag string.
     */
    private static final String TAG = "GeneralShareTool";

    /**
     * The caller's listener is registered with the parent before any share can run.
     */
    public MiLiaoShareTool(Activity activity, OnPromotionUrlUpdateListener listener) {
        super(activity);
        setOnPromotionUrlUpdateListener(listener);
    }

    @Override
    protected void _share(
            Uri uri, HybridView hybridView, int scaledContentHeight, String tempImagePath) {
        Log.v(TAG, "miliao share");
        String content = uri.getQueryParameter("content");
        // Absent or empty parameters are stored as empty strings rather than null.
        setShareContent(TextUtils.isEmpty(content) ? "" : content);
        String url = uri.getQueryParameter("share_url");
        setShareUrl(TextUtils.isEmpty(url) ? "" : url);
        String promotionUrl = uri.getQueryParameter("followup");
        setPromotionUrl(TextUtils.isEmpty(promotionUrl) ? "" : promotionUrl);
        shareToMiliao(hybridView, scaledContentHeight, tempImagePath);
        // Runs after every exit from shareToMiliao, because all its early exits are plain returns
        // rather than exceptions.
        releaseSharedLock();
    }

    private void shareToMiliao(
            HybridView hybridView, int scaledContentHeight, String tempImagePath) {
        // The activity is held weakly; if it has been collected, nothing is shared.
        Activity activity = getActivityFromWeakRef();
        if (activity == null) {
            return;
        }
        if (VersionManager.isMiliaoVersionAvailable(activity)) {
            MLShareApiFactory shareApi = new MLShareApiFactory(activity);
            shareApi.setPackageNameAndAppName("com.miui.cloudservice",
                    ShareUtils.getAppName(activity));
            MLShareMessage shareMessage = new MLShareMessage();
            shareMessage.title = getShareContent();
            shareMessage.text = getShareContent();
            // The SDK message uses the app's own icon rather than a page snapshot, and the shared
            // content serves as both title and text.
            shareMessage.imgObj = new MLImgObj(ShareUtils.getAppIcon(activity));
            shareMessage.imgObj.mImgSize = 2097152L;
            shareMessage.url = getShareUrl();
            MLShareReq mlShareReq =
                    new MLShareReq(100104, shareMessage, 100201);
            // The request is fully built before this check, so an unavailable tool only skips
            // sendReq.
            if (!mIsAvailable) {
                Log.d(TAG, "miliao share tool is unavailable");
                return;
            }
            Log.d(TAG, "miliao share status=" + shareApi.sendReq(mlShareReq, false));
        } else {
            // Null here means no ACTION_SEND activity from the target package was found, which
            // covers the app not being installed.
            String intentClassName =
                    getTargetIntent(activity, "com.xiaomi.channel");
            if (TextUtils.isEmpty(intentClassName)) {
                Log.d(TAG, "miliao not installed");
                // The weak reference is read again before posting the toast, and the toast is
                // posted to the UI thread.
                Activity uiActivity = getActivityFromWeakRef();
                if (uiActivity == null) {
                    return;
                }
                uiActivity.runOnUiThread(
                        new Runnable() {
                            public void run() {
                                Toast.makeText(
                                                uiActivity,
                                                R.string.share_miliao_not_installed,
                                                Toast.LENGTH_LONG)
                                        .show();
                            }
                        });
            } else {
                final Intent shareIntent = new Intent();
                shareIntent.setComponent(
                        new ComponentName("com.xiaomi.channel", intentClassName));
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.setType("image/*");
                shareIntent.putExtra(Intent.EXTRA_TITLE, getShareContent());
                shareIntent.putExtra(Intent.EXTRA_TEXT, getShareContent());
                // With a temp path, the web view snapshot is written to that file and attached as
                // a file Uri; without one, the intent carries only text despite its image type.
                if (!TextUtils.isEmpty(tempImagePath)) {
                    ShareUtils.makeWebViewSnapshot(hybridView, scaledContentHeight, tempImagePath);
                    shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(tempImagePath)));
                }

                // The snapshot file has already been written by the time this check can cancel the
                // send.
                if (!mIsAvailable) {
                    Log.d(TAG, "miliao share tool is unavailable");
                    return;
                }
                activity.startActivity(shareIntent);
                Log.d(TAG, "miliao old version");
            }
        }
    }

    /**
     * Returns the class name of the first activity from packageName that can take a generic
     * ACTION_SEND; for example, if activities from two packages resolve, only the one whose
     * package matches is used. An empty list or no match gives null.
     */
    private String getTargetIntent(Context context, String packageName) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("*/*");
        PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> resInfo = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (0 < resInfo.size()) {
            for (ResolveInfo info : resInfo) {
                if (info.activityInfo.packageName.equals(packageName)) {
                    return info.activityInfo.name;
                }
            }
        }
        return null;
    }

    @Override
    public boolean handleIntent(Intent intent) {
        return false;
    }
}
