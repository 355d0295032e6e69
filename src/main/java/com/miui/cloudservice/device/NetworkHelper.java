/*
 * Sends find-device reports to the cloud server: SIM information, GPS coordinates and command
 * receipts. Each public method builds its own form fields, and report() puts msgId and time at the
 * front, then starts a FeedbackTask. On a background thread, the task fills the account name and
 * device id into the URL, fetches an auth token and the find-device token, encodes each field,
 * adds a digest and a signature, and posts the form. The public methods return true as soon as the
 * task starts; the server's answer is only logged.
 */
package com.miui.cloudservice.device;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import cn.sybedor.kss.utils.NetworkUtils;

import java.io.IOException;
import java.util.ArrayList;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

import miui.net.CloudManager;
import com.xiaomi.accountsdk.account.data.ExtendedAuthToken;
import miui.net.exception.CloudServiceFailureException;
import miui.net.exception.MiCloudServerException;
import miui.net.exception.NoActivateAccountException;
import miui.net.exception.OperationCancelledException;
import miui.telephony.exception.IllegalDeviceException;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class NetworkHelper {
	private final static String BASE_URL = CloudManager.URL_FIND_DEVICE_BASE;
	/**
	 * %1$s is filled with the account name and %2$s with the device id by FeedbackTask.
	 */
	private final static String REPORT_LOCATION_URL = BASE_URL
			+ "/mic/find/v2/user/%1$s/device/%2$s/location";

	private final static String FEEDBACK_URL = BASE_URL
			+ "/mic/find/v2/user/%1$s/device/%2$s/receipt";

	public static boolean reportLocationBySim(Context context, String msgId,
			String time) {
		JSONObject jSimInfo = SimUtils.createSmsInfo(context);
		// When there is no SIM information, nothing is sent and false is returned.
		if (jSimInfo != null) {
			ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("simInfo", jSimInfo
					.toString()));
			return report(context, msgId, time, nameValuePairs,
					REPORT_LOCATION_URL);
		}
		return false;
	}

	public static boolean reportLocationByGps(Context context, String msgId,
			String time, double latitude, double longitude) {
		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		// Coordinates are sent as decimal strings; for example, 39.9 becomes "39.9".
		nameValuePairs.add(new BasicNameValuePair("latitude", String
				.valueOf(latitude)));
		nameValuePairs.add(new BasicNameValuePair("longitude", String
				.valueOf(longitude)));
		return report(context, msgId, time, nameValuePairs, REPORT_LOCATION_URL);
	}

	public static boolean feedback(Context context, String msgId, String time,
			String cmd) {
		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("cmd", cmd));
		return report(context, msgId, time, nameValuePairs, FEEDBACK_URL);
	}

	private static boolean report(Context context, String msgId, String time,
			ArrayList<NameValuePair> nameValuePairs, String reportUrl) {
		Account[] accounts = AccountManager.get(context).getAccountsByType(
				"com.xiaomi");
		// Returns false when there is no account. True only means the task was started, not that
		// the post succeeded.
		if (accounts.length <= 0) {
			return false;
		}

		// Puts msgId and time at indexes 0 and 1, so both the form and the digest begin with them;
		// for example, a receipt becomes msgId, time, cmd.
		nameValuePairs.add(0, new BasicNameValuePair("msgId", msgId));
		nameValuePairs.add(1, new BasicNameValuePair("time", time));
		new FeedbackTask(context, reportUrl, nameValuePairs).execute();
		return true;
	}

	static class FeedbackTask extends AsyncTask<Void, Void, Void> {

		private Context mContext;
		private String mUrl;
		private ArrayList<NameValuePair> mParams;

		public FeedbackTask(Context context, String url,
				ArrayList<NameValuePair> params) {
			mContext = context;
			mUrl = url;
			// The list is kept as passed, so the caller's list must not change after the task
			// starts.
			mParams = params;
		}

		@Override
		protected Void doInBackground(Void... aparams) {
			Account[] accounts = AccountManager.get(mContext).getAccountsByType(
					"com.xiaomi");
			if (accounts.length <= 0) {
				return null;
			}
			Account account = accounts[0];
			String muid = null;
			try {
				// If the device id cannot be read, muid stays null and the task ends without
				// sending anything.
				muid = CloudManager.getDeviceId(mContext);
			} catch (IllegalDeviceException e) {
				e.printStackTrace();
			}
			if (!TextUtils.isEmpty(muid)) {
				// For example, user "u1" and device "d9" give ".../user/u1/device/d9/location".
				mUrl = String.format(mUrl, account.name, muid);
				AccountManagerFuture<Bundle> future = AccountManager.get(
						mContext).getAuthToken(account,
						"brivator", null, false, null, null);
				try {
					if (future != null) {
						// getResult() and the token fetch below block, which is why this work runs
						// in doInBackground.
						Bundle result = future.getResult();
						if (result != null) {
							String extendedToken = result
									.getString(AccountManager.KEY_AUTHTOKEN);
							if (!TextUtils.isEmpty(extendedToken)) {
								ExtendedAuthToken token = ExtendedAuthToken
										.parse(extendedToken);
								// The parsed token's security value is used to encode the fields,
								// sign the request and decode the response.
								if (token != null) {
									CloudManager.CloudManagerFuture<Bundle> tokenFuture = CloudManager
											.get(mContext)
											.getFindDeviceToken();
									if (tokenFuture != null) {
										Bundle bundle = tokenFuture.getResult();
										if (bundle == null) {
											return null;
										}
										String findDeviceToken = bundle.getString(
												"find_device_token");
										if (!TextUtils.isEmpty(findDeviceToken)) {
											Header cookies = NetworkUtils
													.getCookies(account, token);
											ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
											// Digest covers the account, device id, every raw value and the find-device token.
											StringBuilder sb = new StringBuilder();
											// For example, account "u1", device "d9", msgId "7",
											// time "100", cmd "lock" and token T give
											// "u1,d9,7,100,lock,T"; a null value adds an empty
											// field.
											sb.append(account.name + ",");
											sb.append(muid + ",");
											for (NameValuePair param : mParams) {
												String value = param.getValue();
												if (value == null) {
													value = "";
												}
												sb.append(value + ",");
												String key = param.getName();
												// The digest uses the raw value, while the form
												// carries the encoded value.
												value = NetworkUtils
														.encodeData(
																token.security,
																value);
												params.add(new BasicNameValuePair(
														key, value));
											}
											sb.append(findDeviceToken);
											String digest = Md5
													.getLastMd5Digest(
															sb.toString(), 6);
											// The digest is computed over plain text and then
											// encoded like the other fields.
											digest = NetworkUtils.encodeData(
													token.security, digest);
											params.add(new BasicNameValuePair(
													"digest", digest));
											// The signature covers the URL and every encoded
											// field, including the digest, so it must come after
											// the digest and is added last.
											String signature = NetworkUtils
													.getSignature(
															NetworkUtils.HttpMethod.POST,
															mUrl, params,
															token.security);
											params.add(new BasicNameValuePair(
													"signature", signature));
											UrlEncodedFormEntity entity = new UrlEncodedFormEntity(
													params, "UTF-8");
											String response = NetworkUtils
													.httpPostRequestWithDecodeData(
															mUrl, entity,
															cookies,
															token.security);
											if (!TextUtils.isEmpty(response)) {
												JSONObject json = new JSONObject(
														response);
												// Any result other than "ok" is only logged, with no
												// retry. A missing "result" or "description" key
												// throws JSONException, which is caught below.
												if (!"ok".equals(json
														.getString("result"))) {
													Log.d("FindDeviceNetworkHelper",
															"fail decription "
																	+ json.getString("description"));
												}
											}
										}
									}
								}
							}
						}
					}
				} catch (AuthenticatorException e) {
					// Every failure is printed and ignored; the task ends without sending or
					// retrying.
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (IllegalBlockSizeException e) {
					e.printStackTrace();
				} catch (BadPaddingException e) {
					e.printStackTrace();
				} catch (MiCloudServerException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (CloudServiceFailureException e) {
					e.printStackTrace();
				} catch (NoActivateAccountException e) {
					e.printStackTrace();
				} catch (OperationCancelledException e) {
					e.printStackTrace();
				} catch (OperationCanceledException e) {
					e.printStackTrace();
				}
			}
			return null;
		}
	}

}
