/*
 * Base for tools that share a hybrid page. It holds the activity weakly, stores the share text,
 * share URL and promotion URL that subclasses set, and runs the subclass's _share on a new thread.
 * A static lock plus the static sCanShared flag let at most one share start across all instances
 * until a subclass calls releaseSharedLock.
 */
package com.miui.cloudservice.hybrid;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.concurrent.locks.ReentrantLock;

import miuix.hybrid.HybridView;

/**
 * Shares hybrid page content to miliao or other apps.
 */
public abstract class GeneralShareTool {
    private static final String TAG = "GeneralShareTool";
    /**
     * Shared by every instance; share uses tryLock, so a request that arrives while another thread
     * holds it is dropped rather than queued.
     */
    private static ReentrantLock sLock = new ReentrantLock();
    public interface OnPromotionUrlUpdateListener {
        void onUpdatePromotionUrl(String url);
    }

    /**
     * Cleared when a share starts and set again only by releaseSharedLock, so subclasses must call
     * that when their share ends or every later share is refused.
     */
    private static volatile boolean sCanShared = true;

    private String mBrivaTorShareUrl;
    private String mBrivaTorPromotionUrl;
    private String mShareContent;
    private WeakReference<Activity> mActivityRef;
    private OnPromotionUrlUpdateListener mPromotionUpdateListener;

    /**
     * MiLiaoShareTool checks this right before sending and returns without sending when it is
     * false.
     */
    protected volatile boolean mIsAvailable = true;

    public GeneralShareTool(Activity activity) {
        mActivityRef = new WeakReference<>(activity);
    }

    public void setOnPromotionUrlUpdateListener(OnPromotionUrlUpdateListener listener) {
        mPromotionUpdateListener = listener;
    }

    /**
     * Stores the promotion url and notifies the listener.
     *
     * @param url promotion info when share success
     */
    protected void setPromotionUrl(String url) {
        mBrivaTorPromotionUrl = url;
        // The listener is optional; without one only the field is updated.
        if (mPromotionUpdateListener != null) {
            mPromotionUpdateListener.onUpdatePromotionUrl(url);
        }
    }

    protected void setShareUrl(String url) {
        mBrivaTorShareUrl = url;
    }

    protected abstract void _share(Uri uri, HybridView hybridView, int scaledContentHeight,
                                   String tempImagePath);

    // handle the intent transfer from other app
    public abstract boolean handleIntent(Intent intent);

    protected Activity getActivityFromWeakRef() {
        return mActivityRef.get();
    }

    public String getShareContent() {
        return mShareContent;
    }

    public void setShareContent(String content) {
        mShareContent = content;
    }

    public String getShareUrl() {
        return mBrivaTorShareUrl;
    }

    public void share(final Uri uri, final HybridView hybridView, final String tempImagePath) {
        Activity activity = mActivityRef.get();
        if (activity == null) {
            return;
        }
        // Computed on the calling thread as content height times scaledDensity, e.g. 1000 × 2.75 =
        // 2750, then handed to the worker thread.
        final int scaledContentHeight = (int) (hybridView.getContentHeight() * activity
                .getResources()
                .getDisplayMetrics()
                .scaledDensity);
        // share off the main thread
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (sLock.tryLock()) {
                    Log.d(TAG, "Get share lock.");
                    try {
                        if (sCanShared) {
                            sCanShared = false;
                            Log.d(TAG, "Share is able.");
                            _share(uri, hybridView, scaledContentHeight, tempImagePath);
                        } else {
                            Log.d(TAG, "Share is unable.");
                        }
                    } finally {
                        sLock.unlock();
                    }
                }
            }
        }).start();
    }

    protected static void releaseSharedLock() {
        Log.d(TAG, "Release shared lock.");
        sCanShared = true;
    }
}
