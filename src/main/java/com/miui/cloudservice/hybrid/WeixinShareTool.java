/*
 * Shares a web page link to WeChat for a hybrid page request and routes WeChat callback intents to
 * an event handler. The constructor creates and registers the API and passes the activity's launch
 * intent to the handler; handleIntent does the same for later intents after registering again.
 * _share stores content, share_url and followup in the base class, then shareToWeixin sends a
 * webpage message titled with the content and using the app icon as its thumbnail. callApi and
 * shareTo take the scene and payload straight from the caller, and shareTo does its work on a pool
 * thread. When WeChat is missing, handleUninstalled shows a toast and releases the shared lock.
 */
package com.miui.cloudservice.hybrid;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.miui.cloudservice.R;
import com.miui.cloudservice.util.ShareUtils;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;

import miuix.hybrid.HybridView;

public class WeixinShareTool extends GeneralShareTool {
    /**
     * Receives the responses from handleIntent, both at construction and for later intents.
     */
    private IWXAPIEventHandler mEventHandler;
    private IWXAPI mWeixinApi;

    /**
     * The launch intent reaches the event handler only if registerApp returns true.
     */
    WeixinShareTool(Activity activity, IWXAPIEventHandler eventHandler, OnPromotionUrlUpdateListener listener) {
        super(activity);
        this.mEventHandler = eventHandler;
        setOnPromotionUrlUpdateListener(listener);
        this.mWeixinApi = WXAPIFactory.createWXAPI(activity, "YOUR_WEIXIN_APP_ID", true);
        if (this.mWeixinApi.registerApp("YOUR_WEIXIN_APP_ID")) {
            this.mWeixinApi.handleIntent(activity.getIntent(), this.mEventHandler);
        }
    }

    /**
     * Missing or empty content, share_url and followup all become empty strings before they are
     * stored.
     */
    protected void _share(Uri uri, HybridView webView, int keycode, String path) {
        Log.v("GeneralShareTool", "weixin share");
        String content = uri.getQueryParameter("content");
        if (TextUtils.isEmpty(content)) {
            content = "";
        }
        setShareContent(content);
        String shareUrl = uri.getQueryParameter("share_url");
        if (TextUtils.isEmpty(shareUrl)) {
            shareUrl = "";
        }
        setShareUrl(shareUrl);

        String followUp = uri.getQueryParameter("followup");
        if (TextUtils.isEmpty(followUp)) {
            followUp = "";
        }
        setPromotionUrl(followUp);

        shareToWeixin();
    }

    /**
     * Registers again on every call. If registration returns false, the intent is left unhandled
     * and false is returned.
     */
    public boolean handleIntent(Intent intent) {
        boolean handled = false;
        if (this.mWeixinApi.registerApp("YOUR_WEIXIN_APP_ID")) {
            Log.d("GeneralShareTool", "handleIntent weixin api registed");
            handled = this.mWeixinApi.handleIntent(intent, this.mEventHandler);
        }
        Log.d("GeneralShareTool", "handleIntent handle weixin rep:" + handled);
        return handled;
    }

    private void shareToWeixin() {
        // With no live activity the lock is released and nothing is sent.
        Activity activity = getActivityFromWeakRef();
        if (activity == null) {
            GeneralShareTool.releaseSharedLock();
            return;
        }
        if (this.mWeixinApi.isWXAppInstalled() && this.mWeixinApi.registerApp("YOUR_WEIXIN_APP_ID")) {
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = getShareUrl();
            WXMediaMessage msg = new WXMediaMessage(webpage);
            msg.title = getShareContent();
            msg.description = getShareContent();
            // The app icon is encoded as JPEG at full quality and recycled after encoding.
            msg.thumbData = bmpToByteArray(ShareUtils.getAppIcon(activity), true);
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = String.valueOf(System.currentTimeMillis());
            // The scene is fixed at 1 here, while callApi and shareTo take it from the caller.
            req.scene = 1;
            req.message = msg;
            // When the request is sent the lock stays held, and sendReq's result is only logged.
            if (mIsAvailable) {
                boolean status = this.mWeixinApi.sendReq(req);
                Log.d("GeneralShareTool", "weixin shared status=" + status);
            } else {
                Log.d("GeneralShareTool", "weixin shared tools is unavailable");
                GeneralShareTool.releaseSharedLock();
            }
        } else {
            Log.d("GeneralShareTool", "weixin not installed");
            handleUninstalled();
        }
    }

    /**
     * Shares a web page with the given title to the given WeChat scene.
     */
    public void callApi(int scene, String title, String url) {
        // Checks only that WeChat is installed, not registration or mIsAvailable, and attaches no
        // thumbnail.
        if (!this.mWeixinApi.isWXAppInstalled()) {
            handleUninstalled();
            return;
        }
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = title;
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.scene = scene;
        req.message = msg;
        this.mWeixinApi.sendReq(req);
    }

    /**
     * The lock is released right away, even though the toast is posted to the UI thread and may
     * appear later.
     */
    private void handleUninstalled() {
        final Activity activity = getActivityFromWeakRef();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(activity, R.string.share_weixin_not_installed, Toast.LENGTH_SHORT).show();
                }
            });
        }
        GeneralShareTool.releaseSharedLock();
    }

    /**
     * With needRecycle true the caller must not use the bitmap afterwards, because it is recycled
     * once it has been encoded into the stream.
     */
    private byte[] bmpToByteArray(Bitmap bitmap, boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, output);
        if (needRecycle) {
            bitmap.recycle();
        }
        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Throws IllegalStateException when the API is null. Otherwise it hands the scene, media
     * object class name and message JSON to WeixinShareHelper on AsyncTask's thread pool and
     * returns at once.
     */
    public void shareTo(final int scene, final String mediaObjectClassName, final String wxMediaMessageJson) {
        if (this.mWeixinApi == null) {
            throw new IllegalStateException("mWeixinApi null");
        } else if (this.mWeixinApi.isWXAppInstalled() && this.mWeixinApi.registerApp("YOUR_WEIXIN_APP_ID")) {
            AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
                public void run() {
                    new WeixinShareHelper(WeixinShareTool.this.mWeixinApi).shareTo(scene, mediaObjectClassName, wxMediaMessageJson);
                }
            });
        } else {
            handleUninstalled();
        }
    }
}
