/*
 * Reacts to broadcasts carrying pushType, pushName and pushData extras. A notification push with
 * the VIP popups name is parsed as ad info, saved, and gets an image download scheduled. A
 * notification push with the share name is rebroadcast with its data as ACTION_DATA_CHANGED. A
 * watermark push with either of two share sync names is rebroadcast as ACTION_UPDATE_DATA carrying
 * only its name. Every other combination is ignored.
 */
package com.miui.cloudservice.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.miui.cloudservice.ad.AdImageDownloadJobService;
import com.miui.cloudservice.ad.AdInfo;
import com.miui.cloudservice.ad.AdLoader;

import miui.cloud.common.XLogger;

import org.json.JSONException;
import org.json.JSONObject;

public class PushReceiver extends BroadcastReceiver {
    public void onReceive(Context context, Intent intent) {
        String pushType = intent.getStringExtra("pushType");
        String pushName = intent.getStringExtra("pushName");
        String pushData = intent.getStringExtra("pushData");
        XLogger.debug("PushReceiver", "pushType=%s , pushName=%s, pushData=%s", pushType, pushName, pushData);
        if (TextUtils.equals(pushType, "notification")) {
            if (TextUtils.equals(pushName, "brivator.vip.popups")) {
                // Null or empty data is skipped. Malformed JSON fails before the save, so nothing
                // is stored or scheduled.
                if (!TextUtils.isEmpty(pushData)) {
                    try {
                        AdInfo adInfo = AdInfo.fromJsonObject(new JSONObject(pushData));
                        // The ad is saved before its image download is scheduled, and both use the
                        // same parsed AdInfo.
                        AdLoader.save(context, "5703280925606912", adInfo);
                        AdImageDownloadJobService.scheduleDownload(context, adInfo);
                    } catch (JSONException e) {
                        XLogger.loge("PushReceiver", "Bad adInfo " + e);
                    }
                }
            } else if (TextUtils.equals(pushName, "commonshare.s3bk3sn5ggpu6rbu.notification")) {
                Intent broadcast = new Intent("ACTION_DATA_CHANGED");
                // setPackage limits delivery to receivers inside com.miui.cloudservice.
                broadcast.setPackage("com.miui.cloudservice");
                broadcast.putExtra("push_data", pushData);
                context.sendBroadcast(broadcast);
            }
        } else if (TextUtils.equals(pushType, "watermark") && (TextUtils.equals(pushName, "commonshare.s3bk3sn5ggpu6rbu.sync.sharer") || TextUtils.equals(pushName, "commonshare.s3bk3sn5ggpu6rbu.sync.invitation"))) {
            Intent broadcast = new Intent("ACTION_UPDATE_DATA");
            broadcast.setPackage("com.miui.cloudservice");
            // Only the push name is forwarded here; pushData is not attached.
            broadcast.putExtra("push_name", pushName);
            context.sendBroadcast(broadcast);
        }
    }
}
