/*
 * Request URL templates on the call log service base. The first %s fills the user segment, and
 * URL_SYNC's second %s takes a bind id.
 */
package com.miui.cloudservice.calllog;

import miui.net.CloudManager;

public final class Constant {
	public static final String URL_BASE = CloudManager.URL_CALL_LOG_BASE + "/mic/phonecall/v2/user/%s";
	public static final String URL_SYNC = URL_BASE + "/bindId/%s/full";
	public static final String URL_BATCH = URL_BASE + "/full/batch";
	public static final String URL_BATCH_FIRST = URL_BASE + "/full/batch/first";

}
