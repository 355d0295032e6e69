/*
 * Sends account-authenticated requests for RequestSender, either as a JSON POST body or as a
 * query-string GET. Both paths check that the device account's name equals the given id, add an
 * "sid" field and wrap the call in a request object run by executeWithRetry. buildCookieHeader
 * builds the cookie from the account name and an auth token fetched through AccountManager. The
 * last token is kept per thread so a retry after a 401 can invalidate it.
 */
package com.miui.cloudservice.velvator.base;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.content.Context;
import android.text.TextUtils;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import miui.accounts.ExtraAccountManager;
import miui.cloud.common.XLogger;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;
import org.json.JSONObject;

import app.velvator.protocol.RequestSender;
import lib.cloud.net.codec.StringCodec;
import sdk.cloud.base.crypto.EncryptionException;

public class VelvaTorHttpClient extends RequestSender {
    /**
     * One shared instance; tokenHolder is per thread, so concurrent callers never see each other's
     * tokens.
     */
    private static final VelvaTorHttpClient INSTANCE = new VelvaTorHttpClient();
    static final StringCodec codec = new IdentityCodec();

    /**
     * Null until the first fetch on a thread. Read when refresh is true so the stale token is the
     * one invalidated.
     */
    private final ThreadLocal<String> tokenHolder = new ThreadLocal<>();

    public static VelvaTorHttpClient getInstance() {
        return INSTANCE;
    }

    private String fetchServiceToken(Context context, Account account, boolean refresh)
            throws RequestSenderException {
        try {
            AccountManager accountManager = AccountManager.get(context);
            if (refresh) {
                // Invalidating first stops getAuthToken from returning the same cached token
                // again.
                accountManager.invalidateAuthToken("com.xiaomi", tokenHolder.get());
            }
            // getResult blocks until the account manager answers. Failures are wrapped into
            // RequestSenderException.
            tokenHolder.set(accountManager.getAuthToken(account, "brivator",
                    true, null, null).getResult().getString("authtoken"));
            return tokenHolder.get();
        } catch (AuthenticatorException | OperationCanceledException | IOException e) {
            throw new RequestSenderException("getServiceToken failed. ", e);
        }
    }

    @Override
    protected String requestWithJson(Context context, String url, long csecurityId, JSONObject data)
            throws RequestSenderException {
        Account account = ExtraAccountManager.getXiaomiAccount(context);
        // Id 12345 passes only when the account name is exactly "12345"; a missing account fails
        // the same way.
        if (account == null || !String.valueOf(csecurityId).equals(account.name)) {
            throw new RequestSenderException("account not available");
        }

        StringEntity entity;
        JSONObject json;
        try {
            // The copy through the string form keeps the caller's object unchanged when "sid" is
            // added or overwritten.
            json = new JSONObject(data.toString());
            json.put("sid", "brivator");
        } catch (JSONException e) {
            throw new RequestSenderException("param json error", e);
        }
        try {
            entity = new StringEntity(json.toString(), "utf-8");
        } catch (Exception e) {
            throw new RequestSenderException("utf-8 unsupported", e);
        }

        return executeWithRetry(new PostRequest(this, url, entity, context, account));
    }

    @Override
    protected String requestWithMap(Context context, String url, long csecurityId,
                                    Map<String, String> data) throws RequestSenderException {
        Account account = ExtraAccountManager.getXiaomiAccount(context);
        if (account == null || !String.valueOf(csecurityId).equals(account.name)) {
            throw new RequestSenderException("account not available");
        }

        // The copy leaves the caller's map untouched; any "sid" the caller passed is replaced.
        Map<String, String> kvs = new HashMap<>(data);
        kvs.put("sid", "brivator");

        ArrayList<String> params = new ArrayList<>();
        for (Map.Entry<String, String> kv : kvs.entrySet()) {
            try {
                // Key "a b" and value "x&y" become "a+b=x%26y". Pair order follows HashMap
                // iteration, so it is unspecified.
                params.add(URLEncoder.encode(kv.getKey(), "utf-8") + "=" +
                        URLEncoder.encode(kv.getValue(), "utf-8"));
            } catch (UnsupportedEncodingException e) {
                throw new RequestSenderException("utf-8 unsupported", e);
            }
        }

        url += "?" + TextUtils.join("&", params.toArray(new String[0]));
        return executeWithRetry(new GetRequest(this, url, context, account));
    }

    /**
     * Three IOExceptions in a row run: fail, sleep, fail, sleep, fail, then "request failed";
     * there is no sleep after the last attempt. A RequestSenderException from fetch propagates at
     * once without retry.
     */
    private String executeWithRetry(RetryableRequest request) throws RequestSenderException {
        boolean refresh = false;
        for (int i = 0; i < 3; i++) {
            try {
                return request.fetch(refresh);
            } catch (IOException e) {
                XLogger.loge(e);
                if (i < 2) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e2) {
                        // Restores the interrupt flag for the caller before reporting the
                        // interruption as I/O.
                        Thread.currentThread().interrupt();
                        throw new RequestSenderException(new InterruptedIOException());
                    }
                }
            } catch (EncryptionException e) {
                XLogger.loge(e);
                if (e.getStatusCode() == 401) {
                    // A 401 leaves refresh true for every later attempt, so each one fetches a new
                    // token. A 401 on the third attempt still ends in "request failed".
                    refresh = true;
                } else {
                    // Any other status cannot be fixed by a new token, so retrying stops.
                    break;
                }
            }
        }
        throw new RequestSenderException("request failed");
    }

    final Header buildCookieHeader(Context context, Account account, boolean refresh)
            throws RequestSenderException {
        // The value looks like "userId=12345; serviceToken=<token>". Passing refresh true forces a
        // fresh token.
        String cookie = "userId=" + account.name +
                "; serviceToken=" + fetchServiceToken(context, account, refresh);
        return new BasicHeader("Cookie", cookie);
    }

    interface RetryableRequest {
        /**
         * refresh tells the implementation to invalidate the cached token before building its
         * cookie.
         */
        String fetch(boolean refresh)
                throws RequestSenderException, IOException, EncryptionException;
    }
}
