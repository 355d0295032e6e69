package com.miui.cloudservice.calllog;

import miui.net.CloudManager;

/**
 * Paths of the call log service (version 3) for the signed-in user; URL_PULL takes the bind id.
 */
public final class CallLogUrls {
    private static final String URL_BASE = CloudManager.URL_CALL_LOG_BASE + "/mic/phonecall/v3/user";
    public static final String URL_PULL = URL_BASE + "/bindId/%s/full";
    public static final String URL_PUSH = URL_BASE + "/full/batch";
    public static final String URL_UPGRADE = URL_BASE + "/full/upgrade";
}
