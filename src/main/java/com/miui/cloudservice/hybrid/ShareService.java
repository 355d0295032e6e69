/*
 * Runs a bound service that takes share requests from other components through a Messenger and
 * opens the system share screen for them. Messages whose what is 1 reach the main-thread handler,
 * which unpacks the Bundle keys into arguments. It then posts the launch to the main looper again.
 * The share intent is built only when the share component reports version 20 or newer. Other
 * message codes get the default Handler behaviour.
 */
package com.miui.cloudservice.hybrid;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import com.miui.cloudservice.util.IntentUtils;

import app.mode.SelectionMode;
import app.resource.ChannelParamsFiller;
import app.resource.ResourceId;

import share.ShareIntentHelper;

import java.util.ArrayList;

public class ShareService extends Service {
    /**
     * The handler is bound to the main looper, so dispatch and the activity start run on the UI
     * thread rather than the binder thread that delivers Messenger calls.
     */
    private final Handler handler =
        new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    dispatchBundle(ShareService.this, msg.getData());
                } else {
                    super.handleMessage(msg);
                }
            }
        };
    private final Messenger messenger = new Messenger(handler);

    @Override
    public IBinder onBind(Intent intent) {
        return messenger.getBinder();
    }

    static void dispatchBundle(ShareService service, Bundle bundle) {
        service.shareFromBundle(bundle);
    }

    /**
     * Missing keys come back as null. Null index arrays become empty lists in toIntegerList, and
     * null strings are passed on unchanged.
     */
    private void shareFromBundle(Bundle bundle) {
        postShare(
            bundle.getString("appId"),
            bundle.getString("resId"),
            bundle.getString("subResId"),
            bundle.getIntArray("indexList"),
            bundle.getString("extraInfo"),
            bundle.getString("shareContentStr"),
            bundle.getIntArray("defaultCheckedIndexList"));
    }

    private void postShare(
        String appId,
        String resId,
        String subResId,
        int[] indexList,
        String extraInfo,
        String shareContent,
        int[] defaultCheckedIndexList) {
        // Posting again puts the launch off to a later pass of the main loop instead of running it
        // inside handleMessage.
        new Handler(Looper.getMainLooper())
            .post(
                () ->
                    startShareActivity(
                        appId, resId, subResId, indexList, extraInfo, shareContent, defaultCheckedIndexList));
    }

    private void startShareActivity(
            String appId,
            String resId,
            String subResId,
            int[] indexList,
            String extraInfo,
            String shareContent,
            int[] defaultCheckedIndexList) {
        // Below version 20 the request is dropped with no reply to the sender.
        if (ShareIntentHelper.getShareVersion(getApplicationContext()) >= 20) {
            // extraInfo fills both of the first two ChannelParamsFiller arguments, and the
            // selection mode is multiple.
            Intent shareIntent =
                ShareIntentHelper.createShareIntent(
                    getApplicationContext(),
                    appId,
                    getPackageName(),
                    new ResourceId(resId, subResId),
                    toIntegerList(indexList),
                    SelectionMode.MODE_MULTIPLE,
                    new ChannelParamsFiller(extraInfo, extraInfo, shareContent),
                    toIntegerList(defaultCheckedIndexList));
            IntentUtils.prepareIntent(shareIntent);
            // NEW_TASK is needed because a Service context has no task of its own to start an
            // activity into.
            shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(shareIntent);
        }
    }

    /**
     * Boxes each int, so {0, 2} becomes [0, 2]; a null array yields an empty list rather than
     * null.
     */
    private ArrayList toIntegerList(int[] array) {
        ArrayList list = new ArrayList();
        if (array != null) {
            for (int i : array) {
                list.add(i);
            }
        }
        return list;
    }
}
