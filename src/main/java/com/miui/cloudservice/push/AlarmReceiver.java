package com.miui.cloudservice.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.miui.cloudservice.push.webpush.PushWebUrlInfo;

/**
 * The alarm that PushWebUrlInfo sets for the expiry of a cached web push: clears the cached
 * content once it has expired.
 */
public class AlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if ("brivator_clear_cache".equals(intent.getAction())) {
            PushWebUrlInfo.clearExpiredCacheAsync(context);
        }
    }
}
