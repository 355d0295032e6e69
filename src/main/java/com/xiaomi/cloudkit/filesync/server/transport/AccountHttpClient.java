/*
 * Sends GET and POST requests through SecureRequest inside a retry loop, hands each parsed JSON
 * reply back to a RequestHandler, and maps failures onto the transport exception types. get and
 * post wrap the matching secureClient method in a RequestAction, and executeWithRetry runs it once
 * per attempt. Each attempt gets its request from the handler by retry countdown, logs the URL,
 * params and response with "contentJson" masked, and records a CloudKitNetworkEvent. Network IO
 * errors and temporary server unavailability are retried, while other failures leave unchanged
 * through sneakyThrow.
 */
package com.xiaomi.cloudkit.filesync.server.transport;

import netstat.NetworkEvent;
import netstat.UrlInfo;

import com.xiaomi.micloudsdk.exception.CloudServerException;

import secure.SecureRequest;

import com.google.gson.Gson;
import com.xiaomi.cloudkit.common.stat.CKStatHelper;
import com.xiaomi.cloudkit.common.utils.CloudKitUtils;
import com.xiaomi.cloudkit.filesync.manager.NetworkManager;
import com.xiaomi.cloudkit.filesync.server.protocol.CheckResponse;
import com.xiaomi.cloudkit.filesync.server.transport.exception.RequestBadResponseException;
import com.xiaomi.cloudkit.filesync.server.transport.exception.RequestIOException;
import com.xiaomi.cloudkit.filesync.server.transport.exception.RequestNetworkIOException;
import com.xiaomi.cloudkit.filesync.server.transport.exception.RequestServiceNotAvailableException;
import com.xiaomi.cloudkit.filesync.server.transport.exception.RequestServiceTemporaryNotAvailableException;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static members, and TAG prefixes every log line written here.
 */
public class AccountHttpClient {
    public static final String TAG = "AccountHttpClient";

    /**
     * One attempt's request, built fresh by the handler for each attempt. params must be non-null
     * because executeWithRetry iterates it, while headers may be null, which the stat code checks
     * for.
     */
    public static class HttpRequest {
        public final String URL;
        public Map<String, String> headers;
        public final Map<String, String> params;

        public HttpRequest(String url, Map<String, String> params, Map<String, String> headers) {
            this.URL = url;
            this.params = params;
            this.headers = headers;
        }
    }

    /**
     * secureClient is the implementation used by get and post; each method becomes a RequestAction
     * so that one retry loop serves both HTTP methods.
     */
    public interface IClient {
        String secureGet(String url, Map<String, String> params, Map<String, String> headers) throws IllegalBlockSizeException, BadPaddingException, IOException, CloudServerException;

        String securePost(String url, Map<String, String> params, Map<String, String> headers) throws IllegalBlockSizeException, BadPaddingException, IOException, CloudServerException;
    }

    private interface RequestAction {
        String doAction(String url, Map<String, String> params, Map<String, String> headers) throws IllegalBlockSizeException, BadPaddingException, IOException, CloudServerException;
    }

    /**
     * Thrown by checkHttpStatus for any status other than 401, 403, 500 or 503; the retry loop
     * does not catch it, so it ends the request.
     */
    public static class TransportClientException extends RequestIOException {
        public TransportClientException(Throwable cause) {
            super(cause);
        }
    }

    /**
     * Raised for 401/403 and for cipher errors (IllegalBlockSizeException, BadPaddingException);
     * like TransportClientException it is never retried.
     */
    public static class TunnelException extends RequestIOException {
        public TunnelException(Throwable cause) {
            super(cause);
        }
    }

    /**
     * Drives the attempts. Only RequestNetworkIOException and
     * RequestServiceTemporaryNotAvailableException send control back to the loop; anything else
     * escapes on the first occurrence.
     */
    private static void executeWithRetry(final RequestAction requestAction, Network network, RequestHandler requestHandler) {
        // Checked exceptions leave this method undeclared; get and post declare them.
        try {
            // loopForRetry decides whether another attempt runs, and done() is called only after
            // the handler has accepted a response.
            RetryControl retryControl = new RetryControl();
            while (retryControl.loopForRetry()) {
                try {
                    try {
                        // Acquired again on every attempt, before the request is built.
                        NetworkManager.get().acquireSpecificNetwork(network);
                        // The countdown is passed to the handler and recorded as retryCount = 3 -
                        // countdown, so a countdown of 2 is logged as retry 1.
                        int retryCountDown = retryControl.getRetryCountDown();
                        HttpRequest httpRequest = (HttpRequest) requestHandler.getRequest(retryCountDown);
                        String url = httpRequest.URL;
                        Map<String, String> params = httpRequest.params;
                        Map<String, String> headers = httpRequest.headers;
                        long startTimeMillis = System.currentTimeMillis();
                        UrlInfo urlInfo = UrlInfo.parse(url);
                        HashMap maskedParams = new HashMap();
                        for (Map.Entry<String, String> entry : params.entrySet()) {
                            String key = entry.getKey();
                            String value = entry.getValue();
                            if (value != null && value.contains("\"contentJson\":")) {
                                // The non-greedy match ends at the first closing brace, so
                                // {"contentJson":{"a":1},"x":2} is logged as
                                // {"contentJson":"[REPLACED_FOR_PRIVACY]","x":2}.
                                value = value.replaceAll("\"contentJson\":\\{.*?\\}", "\"contentJson\":\"[REPLACED_FOR_PRIVACY]\"");
                            }
                            maskedParams.put(key, value);
                        }
                        String paramsJson = new Gson().toJson(maskedParams);
                        JSONObject responseJson;
                        try {
                            String response = requestAction.doAction(url, params, headers);
                            // A body that is not JSON throws here, is recorded as "fail" and later
                            // becomes RequestBadResponseException, which is not retried.
                            responseJson = new JSONObject(response);
                            // Logged only after parsing succeeds; a failed parse is logged through
                            // the catch below without the body.
                            CloudKitUtils.logLongMessage(TAG, "URL=" + url + "\nPARAM=" + paramsJson + "\nRESP=" + response.replaceAll("\"contentJson\":\\{.*?\\}", "\"contentJson\":\"[REPLACED_FOR_PRIVACY]\""), false);
                            // When UrlInfo.parse yields null, no stat event is recorded, but the
                            // request still proceeds.
                            if (urlInfo != null) {
                                NetworkEvent.Builder eventBuilder = new NetworkEvent.Builder().setHost(urlInfo.host).setPath(urlInfo.path).setQuery(urlInfo.query).setResultCode(CheckResponse.getResultCode(responseJson)).setResult("ok").setStartTime(startTimeMillis).setRetryCount(3 - retryCountDown);
                                if (headers != null) {
                                    if (headers.containsKey("X-App-Id")) {
                                        eventBuilder.setAppId(headers.get("X-App-Id"));
                                    }
                                    if (headers.containsKey("X-Pkg-Name")) {
                                        eventBuilder.setPackageName(headers.get("X-Pkg-Name"));
                                    }
                                    if (headers.containsKey("X-Zone-Id")) {
                                        eventBuilder.setZoneId(headers.get("X-Zone-Id"));
                                    }
                                }
                                CKStatHelper.INSTANCE.recordCountEvent("CloudKitNetworkEvent", eventBuilder.build().toParams());
                            }
                        } catch (Throwable e) {
                            CloudKitUtils.logLongMessage(TAG, "URL=" + url + ", PARAM=" + paramsJson + ", ERROR=" + e, false);
                            if (urlInfo != null) {
                                // Unlike the success path, no result code is set; the exception
                                // message is stored instead.
                                NetworkEvent.Builder eventBuilder = new NetworkEvent.Builder().setHost(urlInfo.host).setPath(urlInfo.path).setQuery(urlInfo.query).setStartTime(startTimeMillis).setRetryCount(3 - retryCountDown).setErrorMessage(e.getMessage());
                                if (headers != null) {
                                    if (headers.containsKey("X-App-Id")) {
                                        eventBuilder.setAppId(headers.get("X-App-Id"));
                                    }
                                    if (headers.containsKey("X-Pkg-Name")) {
                                        eventBuilder.setPackageName(headers.get("X-Pkg-Name"));
                                    }
                                    if (headers.containsKey("X-Zone-Id")) {
                                        eventBuilder.setZoneId(headers.get("X-Zone-Id"));
                                    }
                                }
                                // SocketTimeoutException is an IOException, so besides being
                                // marked "timeout" here it is retried as a network error.
                                if (e instanceof SocketTimeoutException) {
                                    eventBuilder.setResult("timeout");
                                } else {
                                    eventBuilder.setResult("fail");
                                }
                                CKStatHelper.INSTANCE.recordCountEvent("CloudKitNetworkEvent", eventBuilder.build().toParams());
                            }
                            throw e;
                        }
                        // The stat event is already recorded at this point; if onResponse throws,
                        // done() is skipped.
                        requestHandler.onResponse(retryCountDown, responseJson);
                        retryControl.done();
                    } catch (IOException e) {
                        throw new RequestNetworkIOException(e);
                    } catch (JSONException e) {
                        throw new RequestBadResponseException(e);
                    } catch (CloudServerException e) {
                        // checkHttpStatus always throws, and the next line exists only so the
                        // compiler sees this branch end.
                        checkHttpStatus(e);
                        throw new IllegalStateException("never reach here");
                    } catch (IllegalBlockSizeException e) {
                        throw new TunnelException(e);
                    } catch (BadPaddingException e) {
                        throw new TunnelException(e);
                    }
                } catch (RequestNetworkIOException e) {
                    // Passes -1 as the delay because no server hint exists for plain network
                    // errors.
                    retryControl.retry(e, -1L);
                } catch (RequestServiceTemporaryNotAvailableException e) {
                    // The delay comes from checkHttpStatus, in milliseconds.
                    retryControl.retry(e, e.retryDelayHintMillis);
                }
            }
        } catch (Throwable thrown) {
            // Every other throwable, checked or not, leaves through sneakyThrow without being
            // wrapped.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Binds the retry loop to IClient.secureGet.
     */
    private static void executeGetWithRetry(Network network, RequestHandler requestHandler, final IClient iClient) {
        executeWithRetry(new RequestAction() {
            @Override
            public String doAction(String url, Map<String, String> params, Map<String, String> headers) throws IllegalBlockSizeException, BadPaddingException, IOException, CloudServerException {
                return iClient.secureGet(url, params, headers);
            }
        }, network, requestHandler);
    }

    /**
     * Binds the retry loop to IClient.securePost.
     */
    private static void executePostWithRetry(Network network, RequestHandler requestHandler, final IClient iClient) {
        executeWithRetry(new RequestAction() {
            @Override
            public String doAction(String url, Map<String, String> params, Map<String, String> headers) throws IllegalBlockSizeException, BadPaddingException, IOException, CloudServerException {
                return iClient.securePost(url, params, headers);
            }
        }, network, requestHandler);
    }

    /**
     * Maps the HTTP status: 401/403 becomes TunnelException; 500/503 becomes a retryable error
     * whose delay is retryTime seconds times 1000, so retryTime 5 gives 5000 ms; any other status
     * becomes TransportClientException.
     */
    private static void checkHttpStatus(CloudServerException e) throws RequestIOException, RequestServiceTemporaryNotAvailableException {
        int statusCode = e.getStatusCode();
        if (statusCode == 401 || statusCode == 403) {
            throw new TunnelException(e);
        }
        if (statusCode == 500 || statusCode == 503) {
            throw new RequestServiceTemporaryNotAvailableException(e, e.retryTime * 1000);
        }
        throw new TransportClientException(e);
    }

    /**
     * The throws clause documents exceptions that actually arrive unchecked through sneakyThrow.
     */
    public static void get(Network network, RequestHandler<HttpRequest, JSONObject> requestHandler) throws InterruptedException, Network.NetworkNotAvailableException, RequestIOException, RequestServiceNotAvailableException, RequestBadResponseException {
        executeGetWithRetry(network, requestHandler, secureClient);
    }

    public static void post(Network network, RequestHandler<HttpRequest, JSONObject> requestHandler) throws InterruptedException, Network.NetworkNotAvailableException, RequestIOException, RequestServiceNotAvailableException, RequestBadResponseException {
        executePostWithRetry(network, requestHandler, secureClient);
    }

    /**
     * T is inferred as RuntimeException at the call site, so the compiler asks for no declaration.
     * The erased cast leaves the original throwable intact, and the return type lets callers write
     * "throw sneakyThrow(...)" to end the flow.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * SecureRequest takes headers before params, so the argument order is swapped here, and the
     * last argument is passed as null.
     */
    private static final IClient secureClient = new IClient() {
        @Override
        public String secureGet(String url, Map<String, String> params, Map<String, String> headers) throws IllegalBlockSizeException, BadPaddingException, IOException, CloudServerException {
            return SecureRequest.getAsString(url, headers, params, null);
        }

        @Override
        public String securePost(String url, Map<String, String> params, Map<String, String> headers) throws IllegalBlockSizeException, BadPaddingException, IOException, CloudServerException {
            return SecureRequest.postAsString(url, headers, params, null);
        }
    };
}
