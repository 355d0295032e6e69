// Stand-in for the MiLiao share SDK's sender: hands the share to the MiLiao app
// (com.xiaomi.channel) as an ACTION_SEND intent; false when that app does not take it.
package com.xiaomi.channel.sdk;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;

public class MLShareApiFactory {
    static final String MILIAO_PACKAGE = "com.xiaomi.channel";

    private final Context context;
    private String packageName;
    private String appName;

    public MLShareApiFactory(Context context) {
        this.context = context;
    }

    public void setPackageNameAndAppName(String packageName, String appName) {
        this.packageName = packageName;
        this.appName = appName;
    }

    static Intent shareIntent() {
        return new Intent(Intent.ACTION_SEND).setPackage(MILIAO_PACKAGE).setType("text/plain");
    }

    public boolean sendReq(MLShareReq req, boolean sendToTimeline) {
        MLShareMessage message = req.message;
        Intent intent = shareIntent();
        intent.putExtra(Intent.EXTRA_TITLE, message.title);
        intent.putExtra(Intent.EXTRA_TEXT, TextUtils.isEmpty(message.url) ? message.text : message.text + " " + message.url);
        intent.putExtra("share_type", req.type);
        intent.putExtra("share_scene", req.scene);
        intent.putExtra("share_to_timeline", sendToTimeline);
        intent.putExtra("sender_package", packageName);
        intent.putExtra("sender_app_name", appName);
        if (message.imgObj != null && message.imgObj.bitmap != null) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            message.imgObj.bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            if (out.size() <= message.imgObj.mImgSize) {
                intent.putExtra("share_image", out.toByteArray());
            }
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }
}
