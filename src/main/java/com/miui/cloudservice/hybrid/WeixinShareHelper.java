/*
 * Builds the share message from page JSON by reflection and sends it through the open SDK. The
 * media object class is named by its simple name in the SDK's modelmsg package, and its public
 * String fields are set from the "mediaObject" entries.
 */
package com.miui.cloudservice.hybrid;

import android.util.Log;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.lang.reflect.Field;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * Sends a page's WeChat message: the media object of the named open SDK class with the string
 * fields of "mediaObject", and the message's title and description.
 */
class WeixinShareHelper {
    private final IWXAPI api;

    WeixinShareHelper(IWXAPI api) {
        this.api = api;
    }

    void shareTo(int scene, String mediaObjectClassName, String wxMediaMessageJson) {
        try {
            JSONObject json = new JSONObject(wxMediaMessageJson);
            WXMediaMessage.IMediaObject mediaObject = (WXMediaMessage.IMediaObject)
                    Class.forName("com.tencent.mm.opensdk.modelmsg." + mediaObjectClassName).newInstance();
            JSONObject fields = json.optJSONObject("mediaObject");
            if (fields != null) {
                for (Iterator<String> keys = fields.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    // getField finds only public fields. A key with no such field throws, and that
                    // aborts the whole share, not just that key.
                    Field field = mediaObject.getClass().getField(key);
                    // Fields that aren't strings are skipped silently, so they keep the values the
                    // class starts with.
                    if (field.getType() == String.class) {
                        field.set(mediaObject, fields.getString(key));
                    }
                }
            }
            WXMediaMessage message = new WXMediaMessage(mediaObject);
            message.title = json.optString("title", null);
            message.description = json.optString("description", null);
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // The current time in milliseconds is used as the transaction id that tags the
            // request.
            req.transaction = String.valueOf(System.currentTimeMillis());
            req.scene = scene;
            req.message = message;
            api.sendReq(req);
        } catch (Exception e) {
            Log.e("GeneralShareTool", "weixin share failed", e);
            // On any failure the shared lock held by GeneralShareTool is released. Without that,
            // the failed share would leave the lock held.
            GeneralShareTool.releaseSharedLock();
        }
    }
}
