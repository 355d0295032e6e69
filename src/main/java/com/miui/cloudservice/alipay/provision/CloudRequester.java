/*
 * Sends one GET or POST to a cloud endpoint through an XHttpClient and returns the response JSON
 * only when its "code" is 0. Every other outcome becomes a checked exception. Transport
 * IOExceptions are rethrown as they are. HTTP 503, other errors and non-200 statuses become
 * ResponseException. Unreadable codes become BadResponseException. Non-zero codes become
 * RetryException, after up to three in-place attempts when the server marks them retriable. The
 * methods block and sleep, so callers must run them off the main thread.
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

import miui.cloud.common.CloudLogger;
import miui.cloud.net.XHttpClient;
import miui.cloud.net.XHttpClient.HttpResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class CloudRequester {
    /**
     * Shared by every request made through this instance.
     */
    private XHttpClient client;

    public static class BadResponseException extends Exception {
        /**
         * The whole response JSON, appended to the message by toString.
         */
        public JSONObject body;

        public BadResponseException(String message, JSONObject body) {
            super(message);
            this.body = body;
        }

        @Override
        public String toString() {
            String rtn = super.toString();
            if (this.body != null) {
                rtn = rtn + ": " + this.body.toString();
            }
            return rtn;
        }
    }

    public static class EncodingException extends Exception {
        public EncodingException(Throwable throwable) {
            super(throwable);
        }
    }

    public static class ResponseException extends Exception {
        /**
         * Set for a bad status or client error; null when the exception was built from a cause, as
         * for an HTTP 503.
         */
        public HttpResponse response;

        public ResponseException(HttpResponse response) {
            this.response = response;
        }

        public ResponseException(Exception cause) {
            super(cause);
        }

        @Override
        public String toString() {
            String rtn = super.toString();
            if (this.response != null) {
                rtn = rtn + ": " + this.response.toString();
            }
            return rtn;
        }
    }

    public static class RetryException extends Exception {
        public HttpResponse response;
        /**
         * Seconds or other server-given delay before the caller may try again; -1 means the server
         * gave none.
         */
        public int retryAfter;

        public RetryException(String message, HttpResponse response, int retryAfter) {
            super(message);
            this.response = response;
            this.retryAfter = retryAfter;
        }

        public RetryException(String message, HttpResponse response) {
            this(message, response, -1);
        }

        public RetryException(HttpResponse response, int retryAfter) {
            this("", response, retryAfter);
        }

        @Override
        public String toString() {
            String rtn = super.toString();
            if (this.response != null) {
                return rtn + ": " + this.response.toString();
            }
            return rtn;
        }
    }

    public static class ServiceUnavailableException extends Exception {
    }

    public CloudRequester(XHttpClient client) {
        this.client = client;
    }

    /**
     * Checks every argument except method and appContext for null, then loops for at most three
     * attempts. Each attempt either returns, throws, or sleeps one second and tries again.
     */
    private JSONObject executeWithRetry(Context appContext, String protocol, String host, String path, String method, Map<String, String> args, Map<String, List<String>> requestHeaders) throws InterruptedException, IOException, EncodingException, ResponseException, BadResponseException, RetryException {
        HttpResponse serverException;
        if (protocol == null) {
            throw new NullPointerException("protocol == null");
        } else if (host == null) {
            throw new NullPointerException("host == null");
        } else if (path == null) {
            throw new NullPointerException("path == null");
        } else if (args == null) {
            throw new NullPointerException("args == null");
        } else if (requestHeaders == null) {
            throw new NullPointerException("headers == null");
        } else {
            HttpResponse err = null;
            int retryCount = 0;
            while (true) {
                if (retryCount >= 3) {
                    break;
                }
                // Each attempt gets fresh copies of args and headers, so nothing done to them
                // during one request carries into the next attempt or back to the caller's maps.
                Map<String, String> newArgs = new HashMap<>(args);
                Map<String, List<String>> newHeaders = new HashMap<>();
                for (Map.Entry<String, List<String>> headerEntry : requestHeaders.entrySet()) {
                    String name = headerEntry.getKey();
                    List<String> values = headerEntry.getValue();
                    // A null header name or a null value list fails the whole request before
                    // anything is sent.
                    if (name == null) {
                        throw new NullPointerException("a null header key. ");
                    } else if (values != null) {
                        newHeaders.put(name, new ArrayList(values));
                    } else {
                        throw new NullPointerException("a null header value. ");
                    }
                }
                String requestPath = protocol + host + path;
                // GET puts the arguments into the query string; POST hands them to the client as
                // form fields. A null or other method throws after the headers are copied.
                if ("GET".equals(method)) {
                    serverException = this.client.syncGet(buildUrl(requestPath, newArgs), newHeaders);
                } else if ("POST".equals(method)) {
                    serverException = this.client.syncPost(requestPath, newHeaders, newArgs);
                } else {
                    throw new UnsupportedOperationException("method not supported. ");
                }
                err = serverException;
                int httpStatus = err.stateCode;
                // An HTTP 503 is checked before the response's error field, so it always becomes a
                // ResponseException wrapping ServiceUnavailableException.
                if (httpStatus == 503) {
                    throw new ResponseException(new ServiceUnavailableException());
                } else if (err.error instanceof IOException) {
                    throw ((IOException) err.error);
                } else {
                    // Any non-IO error, or any status other than 200, is reported with the raw
                    // response attached.
                    if (err.error != null || httpStatus != 200) {
                        throw new ResponseException(err);
                    }
                    JSONObject jsonResponse = (JSONObject) err.content;
                    try {
                        // Only getInt can throw JSONException here. The optBoolean and
                        // optJSONObject reads return defaults instead of throwing.
                        int code = jsonResponse.getInt("code");
                        if (code == 0) {
                            return jsonResponse;
                        }
                        if (!jsonResponse.optBoolean("retriable")) {
                            // Not retriable in place: report the server's delay, 300 by default for a 503 code.
                            JSONObject dataObject = jsonResponse.optJSONObject("data");
                            int retryAfter = dataObject != null ? dataObject.optInt("retryAfter", -1) : -1;
                            if (retryAfter == -1 && code == 503) {
                                retryAfter = 300;
                            }
                            throw new RetryException(err, retryAfter);
                        }
                        // Retriable answers sleep one second even after the third attempt. Three
                        // retriable answers in a row therefore mean three requests and about three
                        // seconds of sleep, then the limit exception.
                        CloudLogger.log("Wait to retry...");
                        Thread.sleep(1000);
                        retryCount++;
                    } catch (JSONException e) {
                        throw new BadResponseException("Bad code in the result JSON", jsonResponse);
                    }
                }
            }
            // Carries the last response and a retryAfter of -1.
            throw new RetryException("Inplace retry limit exceeded. ", err);
        }
    }

    public JSONObject request(Context appContext, String protocol, String host, String path, String method, Map<String, String> args, Map<String, List<String>> requestHeaders) throws InterruptedException, IOException, EncodingException, ResponseException, BadResponseException, RetryException {
        return executeWithRetry(appContext, protocol, host, path, method, args, requestHeaders);
    }

    /**
     * URL-encodes each key and value as UTF-8 and joins the pairs with "&". For example, {"a": "x
     * y"} becomes url + "?a=x+y". The pair order follows the map's iteration order.
     */
    private String buildUrl(String url, Map<String, String> args) throws EncodingException {
        List<String> pairs = new ArrayList<>();
        for (Map.Entry<String, String> pairEntry : args.entrySet()) {
            try {
                pairs.add(URLEncoder.encode(pairEntry.getKey(), "utf-8") + "=" + URLEncoder.encode(pairEntry.getValue(), "utf-8"));
            } catch (UnsupportedEncodingException e) {
                throw new EncodingException(e);
            }
        }
        // Empty args still append a bare "?".
        return url + '?' + TextUtils.join("&", pairs.toArray(new String[0]));
    }
}
