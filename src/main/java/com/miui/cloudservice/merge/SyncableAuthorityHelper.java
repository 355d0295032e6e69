/*
 * Finds which of the account's merge-eligible local providers the server allows to sync. It
 * fetches a map of authority flags from the status endpoint. It loads the local providers that
 * pass the merge filter, and keeps those whose server flag is true. A non-zero response code is
 * raised as HttpResponseException.
 */
package com.miui.cloudservice.merge;

import android.accounts.Account;
import android.content.Context;

import com.miui.cloudservice.network.error.HttpResponseException;

import app.sync.util.ProviderFilters;
import cloudsdk.sync.CloudConfig;

import sdk.cloud.base.crypto.EncryptionException;
import sdk.cloud.base.net.http.HttpClient;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

import org.json.JSONException;
import org.json.JSONObject;

public class SyncableAuthorityHelper {
    private static final String statusUrl =
            CloudConfig.CLOUD_HOST + "/mic/data/status";

    public static List<String> fetchMergeStatus(Context context, Account account)
            throws JSONException, HttpResponseException, EncryptionException, BadPaddingException,
            IllegalBlockSizeException, IOException {
        // The status request carries no query parameters.
        String response = HttpClient.get(statusUrl, null);
        List<String> authorities = new ArrayList<>();
        JSONObject rsp = new JSONObject(response);
        int code = rsp.getInt("code");
        if (code == 0) {
            JSONObject allowSync = rsp.getJSONObject("data");
            ProviderFilters mergeAuthorities = new ProviderFilters(context, account);
            mergeAuthorities.load();
            // Worked example: a filter that leaves [a, b], with server data {"a": true, "b":
            // false}, returns [a]. An authority missing from the data counts as false through
            // optBoolean's default.
            mergeAuthorities.filter(ProviderFilters.FILTER_MERGE);

            // The result keeps the order of the filtered local authorities, not the server's key
            // order.
            for (String authority : mergeAuthorities.getAuthorities()) {
                if (allowSync.optBoolean(authority, false)) {
                    authorities.add(authority);
                }
            }
        } else {
            throw new HttpResponseException(code);
        }

        return authorities;
    }
}
