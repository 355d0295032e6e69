// Stand-in for the SDK's build channel net.jalvovia.config.ChannelConfig: the device's distribution
// channel (system property ro.product.channel) and the channel the SDK was built with.
package net.jalvovia.config;

import android.os.SystemProperties;

public class ChannelConfig {
    private static final String DEFAULT_CHANNEL = "default";

    public static String getChannel() {
        return SystemProperties.get("ro.product.channel", DEFAULT_CHANNEL);
    }

    public static String getDefaultChannel() {
        return DEFAULT_CHANNEL;
    }
}
