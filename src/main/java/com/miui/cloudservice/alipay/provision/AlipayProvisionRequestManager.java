/*
 * Sends one HTTP request to a JSON API through a supplied XHttpClient and returns the reply object
 * when its "code" field is 0. request delegates to requestWithInplaceRetry. That method builds the
 * URL from protocol, host and path, puts the arguments in the query for GET or in the body for
 * POST, and makes up to three attempts while the server marks a failure retriable. Transport
 * errors surface as IOException, HTTP errors as RequestException, malformed replies as
 * BadResponseException, and refused operations as OperationFailedException with a retry delay.
 */
package com.miui.cloudservice.alipay.provision;

import android.content.Context;
import android.text.TextUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import miui.cloud.common.XLogger;
import miui.cloud.net.XHttpClient;

import org.json.JSONException;
import org.json.JSONObject;

public class AlipayProvisionRequestManager {

    /**
     * Thrown when the reply JSON lacks a usable code or expected data; the offending JSON is kept
     * and appended by toString.
     */
    public static class BadResponseException extends Exception {

        public JSONObject response;

        public BadResponseException(String s, JSONObject response) {
            super(s);
            this.response = response;
        }

        @Override
        public String toString() {
            String s = super.toString();
            if (response != null) {
                s += ": " + response.toString();
            }
            return s;
        }

    }

    /**
     * Thrown for a server failure not marked retriable, or when all in-place attempts are spent;
     * retryAfter holds the delay taken from the reply, or -1 when none applies.
     */
    public static class OperationFailedException extends Exception {

        public XHttpClient.HttpResponse response;

        public int retryAfter;

        public OperationFailedException(String s, XHttpClient.HttpResponse response) {
            this(s, response, -1);
        }

        public OperationFailedException(XHttpClient.HttpResponse response, int retryAfter) {
            this("", response, retryAfter);
        }

        public OperationFailedException(String s, XHttpClient.HttpResponse response,
                int retryAfter) {
            super(s);
            this.response = response;
            this.retryAfter = retryAfter;
        }

        @Override
        public String toString() {
            String s = super.toString();
            if (response != null) {
                s += ": " + response.toString();
            }
            return s;
        }
    }

    /**
     * Wraps either a lower-level exception, such as ServiceUnavailableException for HTTP 503, or a
     * response whose status wasn't 200 or that carried a non-IO error.
     */
    public static class RequestException extends Exception {

        public XHttpClient.HttpResponse response;

        public RequestException(Exception e) {
            super(e);
        }

        public RequestException(XHttpClient.HttpResponse response) {
            this.response = response;
        }

        @Override
        public String toString() {
            String s = super.toString();
            if (response != null) {
                s += ": " + response.toString();
            }
            return s;
        }
    }

    public static class RequestPrepareException extends Exception {

        public RequestPrepareException(Throwable throwable) {
            super(throwable);
        }

        public RequestPrepareException(String msg) {
            super(msg);
        }
    }

    public static class ServiceUnavailableException extends Exception {
    }


    private XHttpClient mHttpClient;

    public AlipayProvisionRequestManager(XHttpClient httpClient) {
        mHttpClient = httpClient;
    }

    public JSONObject request(Context ctx, String protocol, String host, String basePath,
            String method, Map<String, String> arguments,
            Map<String, List<String>> headers)
            throws InterruptedException, IOException, RequestPrepareException, RequestException,
            BadResponseException, OperationFailedException {
        return requestWithInplaceRetry(ctx, protocol, host, basePath, method, arguments, headers);
    }


    private String encodeGetParamsToUrl(String base, Map<String, String> arguments)
            throws RequestPrepareException {
        List<String> urlArguments = new ArrayList<String>();
        for (Map.Entry<String, String> e : arguments.entrySet()) {
            try {
                urlArguments.add(URLEncoder.encode(e.getKey(), "utf-8") + '=' +
                        URLEncoder.encode(e.getValue(), "utf-8"));
            } catch (UnsupportedEncodingException exception) {
                throw new RequestPrepareException(exception);
            }
        }
        return base + '?' + TextUtils.join("&", urlArguments.toArray(new String[0]));
    }

    private JSONObject requestWithInplaceRetry(Context ctx, String protocol, String host,
            String basePath, String method, Map<String, String> arguments,
            Map<String, List<String>> headers)
            throws InterruptedException, IOException, RequestPrepareException, RequestException,
            BadResponseException, OperationFailedException {

        // Every argument except method must be non-null; method is checked later, where an unknown
        // value throws UnsupportedOperationException.
        if (protocol == null) {
            throw new NullPointerException("protocol == null");
        }

        if (host == null) {
            throw new NullPointerException("host == null");
        }

        if (basePath == null) {
            throw new NullPointerException("path == null");
        }

        if (arguments == null) {
            throw new NullPointerException("args == null");
        }

        if (headers == null) {
            throw new NullPointerException("headers == null");
        }

        XHttpClient.HttpResponse httpResponse = null;

        // Only a reply with a nonzero code and retriable true leads to another pass; every other
        // outcome returns or throws inside the loop.
        for (int i = 0; i < 3; i++) {
            // Each pass copies the arguments and each header list into new maps, so the caller's
            // maps are never handed to the client; a null header key or list aborts with
            // NullPointerException.
            Map<String, String> newArguments = new HashMap<String, String>(arguments);
            Map<String, List<String>> newHeaders = new HashMap<String, List<String>>();

            // Deep copy headers
            for (Map.Entry<String, List<String>> e : headers.entrySet()) {
                String key = e.getKey();
                List<String> value = e.getValue();
                if (key == null) {
                    throw new NullPointerException("a null header key. ");
                }
                if (value == null) {
                    throw new NullPointerException("a null header value. ");
                }
                newHeaders.put(key, new ArrayList<String>(value));
            }

            String url = protocol + host + basePath;
            if ("GET".equals(method)) {
                url = encodeGetParamsToUrl(url, newArguments);
                httpResponse = mHttpClient.syncGet(url, newHeaders);
            } else if ("POST".equals(method)) {
                httpResponse = mHttpClient.syncPost(url, newHeaders, newArguments);
            } else {
                throw new UnsupportedOperationException("method not supported. ");
            }

            // Checked before the error field, so a 503 becomes a RequestException even when the
            // client also reported an IOException.
            if (httpResponse.stateCode == 503) {
                throw new RequestException(new ServiceUnavailableException());
            }

            if (httpResponse.error instanceof IOException) {
                throw (IOException) (httpResponse.error);
            }

            if (httpResponse.error != null || httpResponse.stateCode != 200) {
                throw new RequestException(httpResponse);
            }

            JSONObject response = (JSONObject) (httpResponse.content);

            int code = 0;
            try {
                code = response.getInt("code");

            } catch (JSONException ee) {
                throw new BadResponseException("Bad code in the result JSON", response);
            }

            if (0 == code) {
                return response;
            } else {
                // remote operation failure
                boolean retriable = response.optBoolean("retriable");
                if (retriable) {
                    XLogger.log("Wait to retry...");
                    Thread.sleep(1000);
                } else {
                    JSONObject data = response.optJSONObject("data");
                    int retryAfter = -1;
                    if (data != null) {
                        retryAfter = data.optInt("retryAfter", -1);
                    }
                    // A 503 code with no retryAfter in data defaults to 300: code 503 with data {}
                    // gives 300, while code 500 with data {} keeps -1.
                    if (retryAfter == -1 && code == 503) {
                        retryAfter = 300;
                    }
                    throw new OperationFailedException(httpResponse, retryAfter);
                }
            }
        }

        // Inplace retried up to 3 times
        throw new OperationFailedException("Inplace retry limit exceeded. ", httpResponse);
    }
}
