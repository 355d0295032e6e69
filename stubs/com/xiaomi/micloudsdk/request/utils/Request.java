// Stand-in for the cloud SDK's account-bound request layer com.xiaomi.micloudsdk.request.utils.Request
// (also imported as com.xiaomi.micloudsdk.request.Request): signs the request in as the phone's
// com.xiaomi account with its "brivator" service token from AccountManager (cookies userId and
// serviceToken), sends it encrypted through the account SDK's SecureRequest to the local cloud
// server, and reports each result to MiCloudNetEventStatInjector.
package com.xiaomi.micloudsdk.request.utils;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.ActivityThread;
import android.content.Context;

import com.xiaomi.accountsdk.account.data.ExtendedAuthToken;
import com.xiaomi.accountsdk.request.AccessDeniedException;
import com.xiaomi.accountsdk.request.AuthenticationFailureException;
import com.xiaomi.accountsdk.request.CipherException;
import com.xiaomi.accountsdk.request.InvalidResponseException;
import com.xiaomi.accountsdk.request.SecureRequest;
import com.xiaomi.accountsdk.request.SimpleRequest;
import com.xiaomi.micloudsdk.exception.CloudServerException;
import com.xiaomi.micloudsdk.stat.MiCloudNetEventStatInjector;
import com.xiaomi.micloudsdk.stat.NetFailedStatParam;
import com.xiaomi.micloudsdk.stat.NetSuccessStatParam;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

public class Request {
    public static final String ACCOUNT_TYPE = "com.xiaomi";
    public static final String SERVICE_ID = "brivator";
    private static volatile Context sContext;

    public static void init(Context context) {
        sContext = context.getApplicationContext();
    }

    public static Context getContext() {
        Context context = sContext;
        return context != null ? context : ActivityThread.currentApplication();
    }

    public static String secureGet(String url, Map<String, String> params)
            throws IllegalBlockSizeException, BadPaddingException, IOException, CloudServerException {
        return request("GET", url, params, null);
    }

    public static String securePost(String url, Map<String, String> params)
            throws IllegalBlockSizeException, BadPaddingException, IOException, CloudServerException {
        return request("POST", url, params, null);
    }

    /** With extra request headers. */
    public static String secureGet(String url, Map<String, String> params, Map<String, String> headers)
            throws IllegalBlockSizeException, BadPaddingException, IOException, CloudServerException {
        return request("GET", url, params, headers);
    }

    public static String securePost(String url, Map<String, String> params, Map<String, String> headers)
            throws IllegalBlockSizeException, BadPaddingException, IOException, CloudServerException {
        return request("POST", url, params, headers);
    }

    public static String secureGet(String userId, ExtendedAuthToken token, String url,
            Map<String, String> params)
            throws IllegalBlockSizeException, BadPaddingException, IOException, CloudServerException {
        return send("GET", userId, token, url, params, null);
    }

    public static String securePost(String userId, ExtendedAuthToken token, String url,
            Map<String, String> params)
            throws IllegalBlockSizeException, BadPaddingException, IOException, CloudServerException {
        return send("POST", userId, token, url, params, null);
    }

    /** As the signed-in account; a rejected token is dropped from AccountManager so the next call gets a new one. */
    private static String request(String method, String url, Map<String, String> params,
            Map<String, String> headers)
            throws IllegalBlockSizeException, BadPaddingException, IOException, CloudServerException {
        Context context = getContext();
        AccountManager am = AccountManager.get(context);
        Account[] accounts = am.getAccountsByType(ACCOUNT_TYPE);
        if (accounts.length == 0) {
            throw new CloudServerException(401);
        }
        Account account = accounts[0];
        String plain;
        try {
            plain = am.blockingGetAuthToken(account, SERVICE_ID, true);
        } catch (android.accounts.OperationCanceledException | android.accounts.AuthenticatorException e) {
            throw new IOException("no service token", e);
        }
        ExtendedAuthToken token = ExtendedAuthToken.parse(plain);
        if (token == null) {
            throw new CloudServerException(401);
        }
        try {
            return send(method, account.name, token, url, params, headers);
        } catch (CloudServerException e) {
            if (e.statusCode == 401) {
                am.invalidateAuthToken(ACCOUNT_TYPE, plain);
            }
            throw e;
        }
    }

    private static String send(String method, String userId, ExtendedAuthToken token, String url,
            Map<String, String> params, Map<String, String> headers)
            throws IllegalBlockSizeException, BadPaddingException, IOException, CloudServerException {
        Map<String, String> cookies = new HashMap<>();
        cookies.put("userId", userId);
        cookies.put("serviceToken", token.authToken);
        long start = System.currentTimeMillis();
        try {
            SimpleRequest.StringContent content = "GET".equals(method)
                    ? SecureRequest.getAsString(url, params, cookies, headers, true, token.security)
                    : SecureRequest.postAsString(url, params, cookies, headers, true, token.security);
            MiCloudNetEventStatInjector.getInstance().addNetSuccessEvent(
                    new NetSuccessStatParam(url, start, 200, 0, 0));
            return content.getBody();
        } catch (AuthenticationFailureException e) {
            throw failed(url, start, new CloudServerException(401));
        } catch (AccessDeniedException e) {
            throw failed(url, start, new CloudServerException(403));
        } catch (CipherException e) {
            failed(url, start, null);
            throw (BadPaddingException) new BadPaddingException(e.getMessage()).initCause(e);
        } catch (InvalidResponseException e) {
            failed(url, start, null);
            throw new IOException(e);
        } catch (SocketTimeoutException e) {
            MiCloudNetEventStatInjector.getInstance().addNetFailedEvent(
                    new NetFailedStatParam(url, start, 0, 0, 2));
            throw e;
        } catch (SimpleRequest.HttpStatusException e) {
            throw failed(url, start, new CloudServerException(e.status, e.retryAfter));
        } catch (IOException e) {
            throw failed(url, start, e);
        }
    }

    private static <T extends Exception> T failed(String url, long start, T e) {
        int code = e instanceof CloudServerException ? ((CloudServerException) e).statusCode : 0;
        MiCloudNetEventStatInjector.getInstance().addNetFailedEvent(
                new NetFailedStatParam(url, start, code, 0, 1));
        return e;
    }
}
