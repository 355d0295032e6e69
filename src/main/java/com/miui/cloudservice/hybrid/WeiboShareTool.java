/*
 * Shares text, and optionally a snapshot of the web view, to Weibo for a hybrid page request.
 * _share reads the content, share_snap and followup query parameters into the base class and can
 * snapshot the web view to path. shareToWeibo then picks one of four routes: a multi-message
 * request that can carry an image, a text-only request, a direct ShareToSNS post, or a
 * not-installed toast. The constructor starts InitTask, which creates the API handle in the
 * background, and each share creates it again through initWeiboApi. handleIntent passes incoming
 * result intents to that handle, and paths that give up without handing over a request release the
 * shared lock from GeneralShareTool.
 */
package com.miui.cloudservice.hybrid;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.miui.cloudservice.R;
import com.miui.cloudservice.util.ShareUtils;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMessage;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.exception.WeiboShareException;
import com.xiaomi.snslib.ShareCallback;
import com.xiaomi.snslib.ShareToSNS;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import miuix.hybrid.HybridView;

public class WeiboShareTool extends GeneralShareTool {
    /**
     * Volatile because InitTask writes it on a background thread while shares, handleIntent and
     * onPostExecute read it on other threads. It stays null until initWeiboApi first runs with a
     * live activity.
     */
    private volatile IWeiboShareAPI mWeiboShareAPI;
    /**
     * Result callback given to handleWeiboResponse, both from handleIntent and, after a
     * saved-state restore, from InitTask.onPostExecute.
     */
    private IWeiboHandler.Response mResponse;

    /**
     * The API handle is null until InitTask has run, so a share issued before then stops at the
     * null check in shareToWeibo and releases the lock.
     */
    public WeiboShareTool(Activity activity, boolean isSavedState, IWeiboHandler.Response response, OnPromotionUrlUpdateListener listener) {
        super(activity);
        this.mResponse = response;
        setOnPromotionUrlUpdateListener(listener);
        new InitTask(isSavedState).execute();
    }

    /**
     * Missing or empty content and followup become empty strings. share_snap goes through
     * Boolean.parseBoolean, so only a case-insensitive "true" triggers the snapshot to path.
     */
    protected void _share(Uri uri, HybridView webView, int keycode, String path) {
        Log.v("GeneralShareTool", "weibo share");
        String content = uri.getQueryParameter("content");
        if (TextUtils.isEmpty(content)) {
            content = "";
        }
        setShareContent(content);
        String shareSnap = uri.getQueryParameter("share_snap");
        boolean bShareSnap = Boolean.parseBoolean(shareSnap);
        if (bShareSnap) {
            ShareUtils.makeWebViewSnapshot(webView, keycode, path);
        }
        String extraText = uri.getQueryParameter("followup");
        if (TextUtils.isEmpty(extraText)) {
            extraText = "";
        }
        setPromotionUrl(extraText);
        // extraText is passed as null, so getWeiboShareText returns the content alone. imgPath is
        // path whether or not a snapshot was taken.
        shareToWeibo(getShareContent(), null, bShareSnap, path);
    }

    /**
     * Returns false without reading the intent while the handle is still null, as it is before
     * InitTask finishes.
     */
    public boolean handleIntent(Intent intent) {
        if (this.mWeiboShareAPI != null) {
            boolean rep = this.mWeiboShareAPI.handleWeiboResponse(intent, this.mResponse);
            Log.d("GeneralShareTool", "handleIntent weibo rep:" + rep);
            return rep;
        }
        Log.e("GeneralShareTool", "mWeiboShareAPI is null");
        return false;
    }

    private void shareToWeibo(String content, String extraText, boolean bSnap, final String imgPath) {
        if (this.mWeiboShareAPI == null) {
            GeneralShareTool.releaseSharedLock();
            Log.d("GeneralShareTool", "wei bo api not init");
            return;
        }

        // Replaces the handle with a new registered instance for the current activity. The result
        // is true only when the Weibo app is installed and registerApp did not throw.
        boolean weiboInited = initWeiboApi();
        if (this.mWeiboShareAPI.isWeiboAppSupportAPI() && weiboInited) {
            // Support levels at or above this threshold get a multi-message request that can carry
            // an image. Lower levels fall through to the text-only request below.
            if (this.mWeiboShareAPI.getWeiboAppSupportAPI() >= 10351) {
                WeiboMultiMessage weiboMessage = new WeiboMultiMessage();

                TextObject textObject = new TextObject();
                textObject.text = getWeiboShareText(content, extraText);
                weiboMessage.textObject = textObject;

                // An image is attached only when imgPath is non-empty and the file decodes. For
                // example, a missing file makes decodeFile return null, compressBitmap returns
                // null, and the message goes out as text alone.
                if (!TextUtils.isEmpty(imgPath)) {
                    ImageObject imageObject = new ImageObject();
                    Bitmap compressedBitmap = compressBitmap(BitmapFactory.decodeFile(imgPath), imgPath);
                    if (compressedBitmap != null) {
                        imageObject.setImageObject(compressedBitmap);
                        weiboMessage.imageObject = imageObject;
                    }
                }

                SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
                // The current time in milliseconds serves as the transaction id.
                request.transaction = String.valueOf(System.currentTimeMillis());
                request.multiMessage = weiboMessage;
                // After a successful hand-off the lock stays held. On an exception, or when the
                // tool is unavailable, it is released here.
                if (mIsAvailable) {
                    try {
                        Log.d("GeneralShareTool", "weibo supportApi >= 10351 status=" + this.mWeiboShareAPI.sendRequest(request));
                        return;
                    } catch (Exception e) {
                        Log.e("GeneralShareTool", "weibo share exception ", e);
                        GeneralShareTool.releaseSharedLock();
                        return;
                    }
                } else {
                    Log.d("GeneralShareTool", "weibo shared tools is unavailable");
                    GeneralShareTool.releaseSharedLock();
                    return;
                }
            }

            // Reached only when the support level is below the threshold, so only text is sent.
            TextObject textObject = new TextObject();
            textObject.text = getWeiboShareText(content, extraText);

            WeiboMessage weiboMessage = new WeiboMessage();
            weiboMessage.mediaObject = textObject;

            SendMessageToWeiboRequest request = new SendMessageToWeiboRequest();
            request.transaction = String.valueOf(System.currentTimeMillis());
            request.message = weiboMessage;

            if (mIsAvailable) {
                this.mWeiboShareAPI.sendRequest(request);
                Log.d("GeneralShareTool", "weibo supportApi <= 10351");
                return;
            }

            GeneralShareTool.releaseSharedLock();
            Log.d("GeneralShareTool", "weibo shared tools is unavailable");

        } else if (weiboInited) {
            String sendText = getWeiboShareText(content, extraText);
            String sendImgPath = bSnap ? imgPath : "";
            sendToWeiboDirect(sendText, sendImgPath, false);
            Log.d("GeneralShareTool", "weibo not installed send with miui weibo bind");
        } else {
            // With no live activity, the lock is released without showing the toast.
            final Activity activity = getActivityFromWeakRef();
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(activity, R.string.share_weibo_not_installed, Toast.LENGTH_SHORT).show();
                        GeneralShareTool.releaseSharedLock();
                    }
                });
            } else {
                GeneralShareTool.releaseSharedLock();
            }
        }
    }

    /**
     * Joins the parts with a space and adds a trailing space, so "hi" and "url" give "hi url ". A
     * null or empty extraText returns content unchanged.
     */
    private String getWeiboShareText(String content, String extraText) {
        if (TextUtils.isEmpty(extraText)) {
            return content;
        }
        return content + " " + extraText + " ";
    }

    // Re-encodes the image as JPEG over the same file and returns the reloaded bitmap
    private Bitmap compressBitmap(Bitmap bitmap, String imgPath) {
        // Null when the source file could not be decoded.
        if (bitmap == null) {
            return null;
        }
        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(imgPath);
            // Overwrites the file at imgPath with quality-80 JPEG and decodes it again. The source
            // bitmap is recycled in finally on both paths, and an IOException yields null.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fileOutputStream);
            fileOutputStream.flush();

            Bitmap compressedBitmap = BitmapFactory.decodeFile(imgPath);

            return compressedBitmap;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            bitmap.recycle();
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.flush();
                    fileOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * Hands the post to ShareToSNS with the SINA type. Both callbacks run on the UI thread,
     * release the lock, delete the image file when the path is non-null and finish the activity.
     * bSnap is forwarded as the last flag of shareMessage.
     */
    private void sendToWeiboDirect(String content, final String sharedImgPath, boolean bSnap) {
        final Activity context = getActivityFromWeakRef();
        if (context == null || !mIsAvailable) {
            GeneralShareTool.releaseSharedLock();
        } else {
            ShareToSNS.shareMessage(context, content, sharedImgPath, null, null, ShareToSNS.SNSType.SINA, new ShareCallback() {
                public void onShareStart() {
                }

                public void onShareSuccess() {
                    context.runOnUiThread(new Runnable() {
                        public void run() {
                            GeneralShareTool.releaseSharedLock();
                            Log.e("GeneralShareTool", "share to weibo by miui successful");
                            if (sharedImgPath != null) {
                                new File(sharedImgPath).delete();
                            }
                            context.finish();
                        }
                    });
                }

                public void onShareFail() {
                    context.runOnUiThread(new Runnable() {
                        public void run() {
                            GeneralShareTool.releaseSharedLock();
                            Log.e("GeneralShareTool", "share to weibo by miui fail");
                            if (sharedImgPath != null) {
                                new File(sharedImgPath).delete();
                            }
                            context.finish();
                        }
                    });
                }
            }, false, true, bSnap);
        }
    }

    /**
     * Runs on InitTask's background thread at construction and again on the caller's thread for
     * each share. When the activity is gone it returns false and leaves the previous handle in
     * place.
     */
    private boolean initWeiboApi() {
        Activity activity = getActivityFromWeakRef();
        if (activity == null) {
            return false;
        }
        this.mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(activity, "YOUR_WEIBO_APP_KEY", false);
        boolean supportApi = this.mWeiboShareAPI.isWeiboAppInstalled();

        try {
            this.mWeiboShareAPI.registerApp();
            return supportApi;
        } catch (WeiboShareException e) {
            Log.e("GeneralShareTool", "exception when init weibo api ", e);
            return false;
        }
    }

    /**
     * doInBackground runs initWeiboApi off the main thread, and onPostExecute receives its result
     * on the main thread.
     */
    private class InitTask extends AsyncTask<Object, Void, Boolean> {
        private boolean mIsSavedState;

        public InitTask(boolean isSavedState) {
            this.mIsSavedState = isSavedState;
        }

        protected Boolean doInBackground(Object... params) {
            return Boolean.valueOf(WeiboShareTool.this.initWeiboApi());
        }

        protected void onPostExecute(Boolean isSupportApi) {
            Activity activity = WeiboShareTool.this.getActivityFromWeakRef();
            // Only when restoring from saved state, with the Weibo app installed and the activity
            // alive, the activity's current intent is passed to handleWeiboResponse together with
            // mResponse.
            if (this.mIsSavedState && isSupportApi && activity != null) {
                boolean rep = WeiboShareTool.this.mWeiboShareAPI.handleWeiboResponse(activity.getIntent(), WeiboShareTool.this.mResponse);
                Log.d("GeneralShareTool", "init handle weibo response:" + rep);
            }
        }
    }
}
