/*
 * Binds the account's phone ticket to a cloud SMS-sync bind id, keeps a local SIM-card table row
 * for that id, and detects other SIM cards bound to the same account. registerSimCard reuses a
 * bind id cached in default shared preferences when the account and ticket still match; otherwise
 * it posts a signed, encoded request for a new one. It then makes sure a table row exists for that
 * id. checkForWildSimCards reads a state in system settings: at 3 it prunes unused rows, and at 0
 * it calls getAllSimCards and records the other cards' addresses. Caught exceptions are counted in
 * the shared SyncResult stats and reported as -1, null or false, while MiCloudServerException
 * propagates to the caller.
 */
package com.miui.cloudservice.mms;

import miui.cloud.LogTag;
import android.accounts.Account;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SyncResult;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.provider.Settings;

import com.miui.cloudservice.util.NetworkUtils;

import java.io.IOException;
import java.util.ArrayList;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

import com.xiaomi.accountsdk.account.data.ExtendedAuthToken;
import miui.net.exception.MiCloudServerException;
import miui.telephony.PhoneNumberUtils;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SimCardSyncer {

    private final Context mContext;
    private final ContentResolver mResolver;
    private final String mTicket;
    private final Account mAccount;
    /**
     * Its security value encodes the phone ticket, signs each request and decodes each response
     * body.
     */
    private final ExtendedAuthToken mExtToken;
    /**
     * Supplied by the caller; its stats counters are incremented here on I/O and parse failures.
     */
    private final SyncResult mSyncResult;

    public SimCardSyncer(Context context, ContentResolver resolver,
            String ticket, Account account, ExtendedAuthToken extToken,
            SyncResult syncResult) {
        mContext = context;
        mResolver = resolver;
        mTicket = ticket;
        mAccount = account;
        mExtToken = extToken;
        mSyncResult = syncResult;
    }

    /**
     * Returns the bind id for the current account and ticket, or -1 when the server reports an
     * error, an exception is caught, or the SIM-card table cannot be queried.
     */
    public long registerSimCard(String line1Num)
            throws MiCloudServerException {
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(mContext);
        String curAccount = prefs.getString("account", null);
        String savedTicket = prefs.getString("ticket", null);
        long bindId = prefs.getLong("bindId", -1L);
        LogTag.v("savedBindId=" + bindId);

        // The cached id is reused only when account, ticket and id are all present and match; a
        // new account or ticket, or the -1 default, forces a server request.
        if (!mAccount.name.equals(curAccount) ||
            !mTicket.equals(savedTicket) || bindId == -1L) {
            LogTag.d("Current ticket doesn't match saved ticket, "
                        + "or saved bind id is invalid.");
            String url = Constants.CLOUD_SITE + String.format(
                    "/mic/sms/v2/user/%s/setting/bind", mAccount.name);
            LogTag.v("requesting server by " + url);
            try {
                String ticket = NetworkUtils.encodeData(mExtToken.security,
                        mTicket);

                ArrayList<NameValuePair> args = new ArrayList<NameValuePair>();
                args.add(new BasicNameValuePair("phoneTicket", ticket));

                // The signature is computed before it is appended, so it covers only phoneTicket;
                // any parameter added after this point would be sent unsigned.
                String signature = NetworkUtils.getSignature(NetworkUtils.HttpMethod.POST,
                        url, args, mExtToken.security);
                args.add(new BasicNameValuePair("signature", signature));
                HttpEntity entity = new UrlEncodedFormEntity(args, "UTF-8");
                Header cookie = NetworkUtils.getCookies(mAccount, mExtToken);
                String output = NetworkUtils.httpPostRequestWithDecodeData(url,
                        entity, cookie, mExtToken.security);

                JSONObject so = new JSONObject(output);
                String result = so.optString("result");
                int code = so.optInt("code");
                String desc = so.optString("description");
                LogTag.v("result=" + result + " code=" + code
                        + " description=" + desc);
                if (result.equals("ok")) {
                    JSONObject dobj = so.getJSONObject("data");
                    bindId = dobj.getLong("bindId");
                    // All three values are stored together so the next call with the same account
                    // and ticket skips the request; commit writes synchronously.
                    SharedPreferences.Editor prefsEdit = prefs.edit();
                    prefsEdit.putString("account", mAccount.name);
                    prefsEdit.putString("ticket", mTicket);
                    prefsEdit.putLong("bindId", bindId);
                    prefsEdit.commit();
                } else if (result.equals("error")) {
                    String reason = so.optString("reason");
                    LogTag.w(reason);
                    return -1L;
                }
            } catch (IllegalBlockSizeException e) {
                LogTag.ex(e);
                mSyncResult.stats.numParseExceptions++;
                return -1L;
            } catch (BadPaddingException e) {
                LogTag.ex(e);
                mSyncResult.stats.numParseExceptions++;
                return -1L;
            } catch (IOException e) {
                LogTag.ex(e);
                mSyncResult.stats.numIoExceptions++;
                return -1L;
            } catch (JSONException e) {
                LogTag.ex(e);
                mSyncResult.stats.numParseExceptions++;
                return -1L;
            }
        }

        Cursor c = mResolver.query(Constants.SIM_CARD_URI, new String[] {
            "_id"
        }, "bind_id" + "=" + bindId, null, null);
        // A null cursor makes the method return -1 even after a successful bind, but the
        // preferences written above are kept, so the next call reuses the id without asking the
        // server.
        if (c == null) {
            LogTag.e("Failed to access sim-card info in database");
            mSyncResult.stats.numIoExceptions++;
            bindId = -1L;
        } else try {
            // A row is inserted only when none exists for this id, so repeated calls add no
            // duplicates; for example, if id 7 already has a row, nothing is inserted and 7 is
            // returned.
            if (! c.moveToFirst()) {
                LogTag.v("Activate card " + PhoneNumberUtils.maskPhoneNumber(
                            line1Num, 1) + " with bind-id " + bindId);
                ContentValues cv = new ContentValues(2);
                cv.put("number", line1Num);
                cv.put("bind_id", bindId);
                mResolver.insert(Constants.SIM_CARD_URI, cv);
            } // else already exists an entry
        } finally {
            c.close();
        }

        return bindId;
    }

    // returns a JSONArray, containing entries of {address: bindId: },
    // or null on failure
    public JSONArray getAllSimCards() throws MiCloudServerException {
        try {
            String url = Constants.CLOUD_SITE + String.format(
                    "/mic/sms/v2/user/%s/setting/bind", mAccount.name);
            LogTag.v("by " + url);

            ArrayList<NameValuePair> args = new ArrayList<NameValuePair>();
            // The signature is computed over an empty parameter list and then added as the only
            // query parameter by appendUrl.
            String signature = NetworkUtils.getSignature(NetworkUtils.HttpMethod.GET,
                    url, args, mExtToken.security);
            args.add(new BasicNameValuePair("signature", signature));
            url = NetworkUtils.appendUrl(url, args);

            Header cookie = NetworkUtils.getCookies(mAccount, mExtToken);
            String output = NetworkUtils.httpGetRequestWithDecodeData(url,
                    cookie, mExtToken.security);

            JSONObject dobj = new JSONObject(output);
            String result = dobj.optString("result");
            int code = dobj.optInt("code");
            String desc = dobj.optString("description");
            LogTag.v("result=" + result + " code=" + code
                        + " description=" + desc);
            if (result.equals("ok")) {
                JSONObject o = dobj.getJSONObject("data");
                JSONArray entries = o.getJSONArray("entries");
                LogTag.v("Got " + entries.length() + " phones.");
                // Each entry is read by checkForWildSimCards through its bindId and address
                // fields.
                return entries;
            } else if (result.equals("error")) {
                String reason = dobj.optString("reason");
                LogTag.w(reason);
            }
        } catch (IllegalBlockSizeException e) {
            LogTag.ex(e);
            mSyncResult.stats.numParseExceptions++;
        } catch (BadPaddingException e) {
            LogTag.ex(e);
            mSyncResult.stats.numParseExceptions++;
        } catch (IOException e) {
            LogTag.ex(e);
            mSyncResult.stats.numIoExceptions++;
        } catch (JSONException e) {
            LogTag.ex(e);
            mSyncResult.stats.numParseExceptions++;
        }
        // Reached on an error result, on any result other than ok, and after each caught
        // exception.
        return null;
    }

    /**
     * @return false if the sim-card list could not be fetched or parsed,
     *         true otherwise.
     */
    public boolean checkForWildSimCards(long bindId)
            throws MiCloudServerException {

        // In this method, 0 means not yet checked, 1 means other cards were found and their
        // numbers stored, and 3 means no other card was found.
        int flag = Settings.System.getInt(mContext.getContentResolver(),
                "mms_sync_wild_msg_state", 0);

        if (flag == 3) {
            // remove sim-card entries no longer referenced by any message
            String sel = "bind_id" + "!=" +
                    bindId + " AND " +
                    "bind_id" + " NOT IN"
                    + " (SELECT DISTINCT " + "bind_id" + " FROM sms"
                    + " UNION SELECT DISTINCT " + "bind_id" + " FROM pdu)";
            int nRemoved = mResolver.delete(Constants.SIM_CARD_URI, sel, null);
            if (nRemoved > 0) {
                LogTag.d("registerSimCard: " +
                        "removed " + nRemoved + " obsoleted sim-card entries");
            }
        }

        // Any nonzero state skips the server query, so the list is fetched only while the state is
        // still 0.
        if (flag != 0) {
            return true;
        } else {
            try {
                // When the state is still 0,
                // record all other sim-cards' addresses
                JSONArray entries = getAllSimCards();
                if (entries == null) {
                    // The state stays 0 here, so the fetch is retried on the next call.
                    return false;
                } else {
                    // skip the current sim-card
                    StringBuilder others = new StringBuilder();
                    for (int i = 0; i < entries.length(); i++) {
                        JSONObject entry = entries.getJSONObject(i);
                        long entryBindId = entry.getLong("bindId");
                        String addr = entry.getString("address");
                        // Example: with entries whose bind ids are 5 and 9 and a current id of 5,
                        // only the address for 9 is appended, followed by a newline.
                        if (entryBindId != bindId) {
                            LogTag.v("Found a wild phone " + PhoneNumberUtils
                                    .maskPhoneNumber(addr, 1) +
                                    ". Would prompt for download later.");
                            others.append(addr).append('\n');
                        }
                    }

                    // State 1 together with the newline-separated list is stored when another card
                    // exists; otherwise state 3 is stored, and on later calls that state enables
                    // the row pruning above.
                    if (others.length() > 0) {
                        Settings.System.putInt(mContext.getContentResolver(),
                                "mms_sync_wild_msg_state", 1);
                        Settings.System.putString(mContext.getContentResolver(),
                                "mms_sync_wild_numbers",
                                others.toString());
                    } else {
                        Settings.System.putInt(mContext.getContentResolver(),
                                "mms_sync_wild_msg_state", 3);
                    }

                }

            } catch (JSONException e) {
                // A malformed entry stops the loop before any setting is written, so the state
                // stays 0 and the check runs again next time.
                LogTag.ex(e);
                mSyncResult.stats.numParseExceptions++;
                return false;
            }

            return true;
        }
    }
}
