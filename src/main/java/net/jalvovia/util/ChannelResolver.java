/*
 * Returns the configured channel, or null when it is empty or the same as the configured default
 * channel.
 */
package net.jalvovia.util;

import android.text.TextUtils;

import net.jalvovia.config.ChannelConfig;

public class ChannelResolver {

    public static String getChannel() {
        String channel = ChannelConfig.getChannel();
        String defaultChannel = ChannelConfig.getDefaultChannel();
        return nullIfEqual(channel, defaultChannel);
    }

    static String nullIfEqual(String a, String b) {
        // An empty or null a always gives null, whatever b is; for example, ("x", "x") gives null
        // and ("x", "y") gives "x".
        boolean r = TextUtils.isEmpty(a) || TextUtils.equals(a, b);
        return r ? null : a;
    }

}
