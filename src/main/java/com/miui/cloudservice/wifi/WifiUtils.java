/*
 * Provides two helpers for Wi-Fi sync. One posts an encrypted, signed batch to a given URL and
 * returns the decoded reply. The other reads the last sync marker stored for an account in the
 * Wi-Fi sync state provider.
 */
package com.miui.cloudservice.wifi;

import android.accounts.Account;
import android.content.Context;
import android.content.SyncResult;
import android.database.Cursor;
import android.util.Log;

import com.miui.cloudservice.util.NetworkUtils;

import java.io.IOException;
import java.util.ArrayList;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

import com.xiaomi.accountsdk.account.data.ExtendedAuthToken;
import miui.net.exception.MiCloudServerException;
import miui.provider.Wifi;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;

public class WifiUtils {
    /**
     * Returns the decoded response, or null when encoding, decoding or I/O fails. Those failures
     * increment the parse or I/O counters in syncResult so the sync framework sees them, while
     * MiCloudServerException passes to the caller.
     */
    public static String sendUpdateRequest(String url, Account account, ExtendedAuthToken authToken,
            SyncResult syncResult, String wifi) throws MiCloudServerException {
        String response = null;
        try {
            Log.v("WifiUtils", "sendUpdateRequestAndParse: Uploading dirty Wifi by " + url.toString());

            ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();

            String contentToUpload = NetworkUtils.encodeData(authToken.security, wifi);
            params.add(new BasicNameValuePair("batchContent", contentToUpload));

            // The signature is computed over the params built so far, so it covers batchContent
            // but not itself; it must be added only after signing.
            String signature = NetworkUtils.getSignature(NetworkUtils.HttpMethod.POST, url, params, authToken.security);
            params.add(new BasicNameValuePair("signature", signature));

            HttpEntity entity = new UrlEncodedFormEntity(params, "UTF-8");
            Header cookies = NetworkUtils.getCookies(account, authToken);
            response = NetworkUtils.httpPostRequestWithDecodeData(url, entity, cookies, authToken.security);
        } catch (IllegalBlockSizeException e) {
            Log.e("WifiUtils", "sendUpdateRequestAndParse", e);
            ++syncResult.stats.numParseExceptions;
        } catch (BadPaddingException e) {
            Log.e("WifiUtils", "sendUpdateRequestAndParse", e);
            ++syncResult.stats.numParseExceptions;
        } catch (IOException e) {
            Log.e("WifiUtils", "sendUpdateRequestAndParse", e);
            ++syncResult.stats.numIoExceptions;
        }

        return response;
    }

    /**
     * Reads the marker column of the first sync-state row matching the account name. Returns 0
     * when the query gives no cursor or no rows, as for an account that has never synced. The
     * cursor is closed whenever one is returned.
     */
    public static long getSyncTag(Context context, Account account) {
        // Get the marker of the last sync
        String markerSelection = "account_name=" + account.name;
        Cursor c = context.getContentResolver().query(Wifi.SyncState.CONTENT_URI, null, markerSelection,
                null, null);
        long marker = 0;
        if (c != null) {
            if (c.getCount() > 0) {
                c.moveToFirst();
                marker = c.getLong(c.getColumnIndex("marker"));
            }
            c.close();
        }
        return marker;
    }
}
