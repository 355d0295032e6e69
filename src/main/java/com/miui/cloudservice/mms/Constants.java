/*
 * Holds the server base URL and the content URIs that the SMS/MMS sync code reads and writes
 * through. Each URI is a provider base URI with fixed query parameters appended. The query, update
 * and delete URIs carry caller_is_syncadapter=1 and, except for the SIM card URI, privacy_flag=2.
 * The insert URIs carry caller_is_syncadapter=1, need_full_insert_uri=1 and check_duplication=1.
 */
package com.miui.cloudservice.mms;

import android.net.Uri;
import android.provider.Telephony;

import miui.net.CloudManager;
import miui.provider.ExtraTelephony;

public class Constants {

	/**
	 * Base for every server URL; callers append paths such as /mic/sms/v2/user/<account name>/...
	 * to it.
	 */
	public static final String CLOUD_SITE = CloudManager.URL_MMS_BASE;
	
	public static final Uri SMS_URI = Telephony.Sms.CONTENT_URI.buildUpon().appendQueryParameter("caller_is_syncadapter", "1").appendQueryParameter("privacy_flag", "2").build();
	public static final Uri MMS_URI = Telephony.Mms.CONTENT_URI.buildUpon().appendQueryParameter("caller_is_syncadapter", "1").appendQueryParameter("privacy_flag", "2").build();
	/**
	 * Only the thread URI adds simple=true on top of the common parameters.
	 */
	public static final Uri THREAD_URI = Telephony.Threads.CONTENT_URI.buildUpon().appendQueryParameter("simple", "true").appendQueryParameter("caller_is_syncadapter", "1").appendQueryParameter("privacy_flag", "2").build();
	public static final Uri PRIVATE_ADDRESS_URI = ExtraTelephony.PrivateAddresses.CONTENT_URI.buildUpon().appendQueryParameter("caller_is_syncadapter", "1").appendQueryParameter("privacy_flag", "2").build();
    /**
     * Unlike the other query URIs, the SIM card URI carries no privacy_flag parameter.
     */
    public static final Uri SIM_CARD_URI = ExtraTelephony.SimCards.CONTENT_URI.buildUpon().appendQueryParameter("caller_is_syncadapter", "1").build();
	
	/**
	 * The insert URIs carry no privacy_flag; the download code also targets them with update
	 * operations for SIMs whose messages must not be inserted.
	 */
	public static final Uri SMS_INSERT_URI = Telephony.Sms.CONTENT_URI.buildUpon().appendQueryParameter("caller_is_syncadapter", "1").appendQueryParameter("need_full_insert_uri", "1").appendQueryParameter("check_duplication", "1").build();
	public static final Uri MMS_INSERT_URI = Telephony.Mms.CONTENT_URI.buildUpon().appendQueryParameter("caller_is_syncadapter", "1").appendQueryParameter("need_full_insert_uri", "1").appendQueryParameter("check_duplication", "1").build();
	public static final Uri THREAD_INSERT_URI = Telephony.Threads.CONTENT_URI.buildUpon().appendQueryParameter("caller_is_syncadapter", "1").appendQueryParameter("need_full_insert_uri", "1").appendQueryParameter("check_duplication", "1").build();
	public static final Uri PRIVATE_ADDRESS_INSERT_URI = ExtraTelephony.PrivateAddresses.CONTENT_URI.buildUpon().appendQueryParameter("caller_is_syncadapter", "1").appendQueryParameter("need_full_insert_uri", "1").appendQueryParameter("check_duplication", "1").build();
}
