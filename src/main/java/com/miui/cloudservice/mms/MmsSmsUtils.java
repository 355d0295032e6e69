/*
 * Builds the signed, encoded HTTP requests for the SMS cloud API, reads thread recipients from the
 * telephony provider, and tallies batch results into sync stats. Each request encodes its
 * parameters with the token's security key. The signature is then computed over the encoded
 * parameters and appended last. Cookies are taken from the account and token, and the response is
 * decoded with the same key. The upload path posts a batch and returns the decoded reply. The
 * download path fetches one page past a sync tag.
 */
package com.miui.cloudservice.mms;

import miui.cloud.LogTag;
import android.accounts.Account;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.SyncResult;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Telephony;
import android.text.TextUtils;

import com.miui.cloudservice.util.NetworkUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

import com.xiaomi.accountsdk.account.data.ExtendedAuthToken;
import miui.net.exception.MiCloudServerException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;

/**
 * Helpers for the BrivaTor SMS HTTP API and for counting batch results.
 */
public class MmsSmsUtils {
    /**
     * Encode pending messages and send them
     * to remote server with HTTP POST.
     * @param account - Cloud account
     * @param data - Pending messages in JSON format 
     * @return Response received from remote server, or null on failure
     */
    public static String sendUpdateRequest(Account account, ExtendedAuthToken extToken, SyncResult syncResult, String data)
            throws MiCloudServerException {
        // Encoding and decoding failures count as parse exceptions and I/O failures as I/O
        // exceptions, and all of them return null. MiCloudServerException is not caught and
        // reaches the caller.
        try {
            String url = Constants.CLOUD_SITE + String.format("/mic/sms/v2/user/%s/full/batch", account.name);
            LogTag.v("sendUpdateRequestAndParse: Uploading dirty messages by " + url);
            ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
            String batchContent = NetworkUtils.encodeData(extToken.security, data);
            params.add(new BasicNameValuePair("batchContent", batchContent));
            // The signature covers only batchContent, because it is computed before the signature
            // parameter itself is added.
            String signature = NetworkUtils.getSignature(NetworkUtils.HttpMethod.POST,url, params,
                    extToken.security);
            params.add(new BasicNameValuePair("signature", signature));

            HttpEntity entity = new UrlEncodedFormEntity(params, "UTF-8");
            Header cookies = NetworkUtils.getCookies(account,extToken);
            return NetworkUtils.httpPostRequestWithDecodeData(url, entity, cookies,extToken.security);
        } catch (IllegalBlockSizeException e) {
            LogTag.ex(e);
            syncResult.stats.numParseExceptions++;
        } catch (BadPaddingException e) {
            LogTag.ex(e);
            syncResult.stats.numParseExceptions++;
        } catch (IOException e) {
            LogTag.ex(e);
            syncResult.stats.numIoExceptions++;
        }
        return null;
    }

    /**
     * Returns the comma-separated addresses of the thread's recipients, or null if none.
     */
    public static String getThreadRecipients(ContentResolver mResolver, long threadId, SyncResult syncResult) throws IOException {
        // Returns null when the thread has no row, when the address cursor cannot be opened, or
        // when no address matches. An unreadable thread cursor throws IOException instead.
        Uri uri = Uri.withAppendedPath(Telephony.MmsSms.CONTENT_URI, "conversations/" + threadId + "/recipients");
        Cursor threadCursor = mResolver.query(uri, new String[]{"recipient_ids"}, null, null, null);
        if (threadCursor == null) {
            throw new IOException("Failed to access thread info in database");
        }
        try {
            if (threadCursor.moveToFirst()) {
                // Runs of spaces in recipient_ids become single commas for the IN clause. Example:
                // "3 7  12" becomes "3,7,12".
                String ids = threadCursor.getString(0).replaceAll(" +", ",");
                // Addresses are ordered by address, so the joined string does not depend on
                // recipient order.
                Cursor addrCursor = mResolver.query(Uri.withAppendedPath(Telephony.MmsSms.CONTENT_URI, "canonical-addresses"),null, "_id IN ("+ ids + ")", null, "address");
                if (addrCursor == null) {
                	LogTag.e("Failed to access address info in database");
                	syncResult.stats.numIoExceptions++;
                    return null;
                }
                try {
                    if (addrCursor.getCount() > 0) {
                        StringBuilder result = new StringBuilder();
                        while (addrCursor.moveToNext()) {
                            if (result.length() > 0) {
                                result.append(',');
                            }
                            // Column 1 of the canonical-addresses row is read as the address,
                            // since the query uses no projection.
                            result.append(addrCursor.getString(1));
                        }
                        return result.toString();
                    }
                } finally {
                    addrCursor.close();
                }
            }
        } finally {
            threadCursor.close();
        }
        return null;
    }

    /**
     * Count the results of a batch by type and
     * update the sync stats accordingly.
     */
    public static HashMap<String, Integer> countDownloads(ContentProviderResult[] results, SyncResult syncResult) {
        // Each result is classified by type. A non-null count means "deleted" when above 0 and
        // "deleteIgnored" otherwise. A result URI gives its second-to-last path segment, so a path
        // ending in inserted/42 counts as "inserted". A result with neither count nor URI is
        // "ignored". The matching SyncResult counter is bumped, and the returned map counts
        // results per type.
        HashMap<String, Integer> counts = new HashMap<String, Integer>();
        for (int i = 0; i < results.length; i++) {
            String type = "ignored";
            if (results[i].count != null) {
                if (results[i].count.intValue() > 0) {
                    type = "deleted";
                } else {
                    type = "deleteIgnored";
                }
            } else if (results[i].uri != null) {
                List<String> segs = results[i].uri.getPathSegments();
                // A URI with fewer than two path segments is logged and skipped; it is counted
                // neither in the stats nor in the map.
                if (segs.size() < 2) {
                    LogTag.e("" + results[i].uri);
                    continue;
                }
                type = segs.get(segs.size() - 2);
            }
            if ("deleted".equals(type)) {
                syncResult.stats.numDeletes++;
            } else if ("ignored".equals(type) || "deleteIgnored".equals(type)) {
                syncResult.stats.numSkippedEntries++;
            } else if ("inserted".equals(type)) {
                syncResult.stats.numInserts++;
            } else if ("updated".equals(type)) {
                syncResult.stats.numUpdates++;
            } else if ("restored".equals(type)) {
                syncResult.stats.numSkippedEntries++;
            }
            // Types that match no stat branch, such as an unexpected URI segment, are still
            // counted in the returned map.
            int v = 0;
            if (counts.containsKey(type)) {
                v = counts.get(type);
            }
            counts.put(type, v + 1);
        }
        return counts;
    }

    /**
     * Returns the decoded server response for one page. Encoding, network and server errors
     * propagate to the caller.
     */
    public static String download(String url, ExtendedAuthToken extToken, Account account
            , String marker, String filterTag) throws IllegalBlockSizeException, BadPaddingException,
            ClientProtocolException, IOException, MiCloudServerException {
        // Want to fetch new messages past the syncTag
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();

        // String.valueOf turns a null marker into the text "null" before encoding.
        String syncTag = NetworkUtils.encodeData(extToken.security, String.valueOf(marker));
        params.add(new BasicNameValuePair("syncTag", syncTag));

        // Limit number of messages per fetch.
        String limit = NetworkUtils.encodeData(extToken.security, String.valueOf(10));
        params.add(new BasicNameValuePair("limit", limit));
        // Entries with the tag will not be downloaded.
        if (!TextUtils.isEmpty(filterTag) && filterTag.length() < 512) {
        	String encodedFilterTag = NetworkUtils.encodeData(extToken.security, filterTag);
            params.add(new BasicNameValuePair("filterTag", encodedFilterTag));
        }
        // The signature is computed for GET over the parameters before it is added, then all
        // parameters go into the query string.
        String signature = NetworkUtils.getSignature(NetworkUtils.HttpMethod.GET, url, params,
                extToken.security);
        params.add(new BasicNameValuePair("signature", signature));

        LogTag.v("Fetching " + url.toString());
        String requestUrl = NetworkUtils.appendUrl(url, params);
        Header cookies = NetworkUtils.getCookies(account,extToken);
        return NetworkUtils.httpGetRequestWithDecodeData(requestUrl, cookies,extToken.security);
    }
    
    
}
