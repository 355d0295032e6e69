/*
 * Sends a broadcast with a fixed action that carries label, flag, title, content and the isToMain
 * switch as extras under fixed keys. Nothing is returned, and the method does not wait for any
 * receiver to handle the broadcast.
 */
package com.miui.cloudservice.util;

import android.content.Context;
import android.content.Intent;

public class MiServiceNotifier {
    public static void sendMiServiceNotification(Context context, String label, String flag, String title, String content, boolean isToMain) {
        Intent intent = new Intent("com.miui.miservice.MISERVICE_NOTIFICATION");
        intent.putExtra("intent_extra_key_label", label);
        intent.putExtra("intent_extra_key_flag", flag);
        intent.putExtra("intent_extra_key_title", title);
        intent.putExtra("intent_extra_key_content", content);
        intent.putExtra("intent_extra_key_is_to_main", isToMain);
        // Receivers in stopped apps also get it.
        intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        intent.addFlags(16777216);

        context.sendBroadcast(intent);
    }
}
