/*
 * Makes the push client's topics and aliases match a pseudo device id. The wanted topic is the
 * account, and the wanted aliases are the id and "account:id". Each existing non-empty entry that
 * does not match is removed, and the wanted ones are then set again even if already present. A
 * null id removes every non-empty topic and alias and sets nothing, which clears the device's
 * registration.
 */
package com.miui.cloudservice.securitypush;

import android.content.Context;
import android.text.TextUtils;

import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.List;

import miui.cloud.common.XLogger;

public class SecurityContextUtil {

    /**
     * Topics are handled before aliases; the two steps do not depend on each other.
     */
    public static void syncToMiPushClient(Context applicationContext, PseudoDeviceIdUtil.PseudoDeviceId deviceId) {
        XLogger.logi("called");

        configTopic(applicationContext, deviceId);
        configAlias(applicationContext, deviceId);
    }

    private static void configTopic(Context applicationContext, PseudoDeviceIdUtil.PseudoDeviceId deviceId) {
        String topic = null;
        if (deviceId != null) {
            topic = deviceId.account;
        }

        List<String> topics = MiPushClient.getAllTopic(applicationContext);
        // A null list skips the cleanup but still allows subscribing.
        if (topics != null) {
            for (String aTopic : topics) {
                if (TextUtils.isEmpty(aTopic)) {
                    XLogger.logi("empty topic encountered");
                } else {
                    // When deviceId is null, topic is null, so equals is false and every non-empty
                    // topic is unsubscribed.
                    if (aTopic.equals(topic)) {
                        XLogger.logi("topic already set");
                    } else {
                        XLogger.logi("unset a topic");
                        MiPushClient.unsubscribe(applicationContext, aTopic, null);
                    }
                }
            }
        }

        // Subscribes even when the loop found the topic already set.
        if (!TextUtils.isEmpty(topic)) {
            XLogger.logi("set topic");
            MiPushClient.subscribe(applicationContext, topic, null);
        }
    }

    private static void configAlias(Context applicationContext, PseudoDeviceIdUtil.PseudoDeviceId deviceId) {
        String simpleAlias = null;
        String complexAlias = null;
        if (deviceId != null) {
            simpleAlias = deviceId.id;
            // For account "a1" and id "V2_x" the aliases are "V2_x" and "a1:V2_x".
            complexAlias = deviceId.account + ":" + deviceId.id;
        }

        List<String> aliases = MiPushClient.getAllAlias(applicationContext);
        if (aliases != null) {
            for (String anALias : aliases) {
                if (TextUtils.isEmpty(anALias)) {
                    XLogger.logi("empty alias");
                } else {
                    // Either wanted form is kept; any other non-empty alias is unset.
                    if (anALias.equals(simpleAlias)) {
                        XLogger.logi("alias simple here");
                    } else if (anALias.equals(complexAlias)) {
                        XLogger.logi("alias complex here");
                    } else {
                        XLogger.logi("unset a alias");
                        MiPushClient.unsetAlias(applicationContext, anALias, null);
                    }
                }
            }
        }

        // Both forms are set on every call; nothing is set when deviceId is null.
        if (!TextUtils.isEmpty(simpleAlias)) {
            XLogger.logi("set alias simple");
            MiPushClient.setAlias(applicationContext, simpleAlias, null);
        }
        if (!TextUtils.isEmpty(complexAlias)) {
            XLogger.logi("set alias complex");
            MiPushClient.setAlias(applicationContext, complexAlias, null);
        }
    }

}
