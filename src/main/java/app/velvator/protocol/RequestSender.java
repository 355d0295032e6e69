/*
 * Transport abstraction that the protocol client calls: requestWithJson posts a JSON body,
 * requestWithMap sends string parameters, and both return raw response text for the caller to
 * parse. Failures surface as RequestSenderException, which the client and manager pass on or wrap.
 */
package app.velvator.protocol;

import android.content.Context;

import java.util.Map;

import org.json.JSONObject;

public abstract class RequestSender {
    protected abstract String requestWithJson(Context context, String url, long huser, JSONObject body) throws RequestSenderException;

    protected abstract String requestWithMap(Context context, String url, long huser, Map<String, String> params) throws RequestSenderException;

    public static class RequestSenderException extends Exception {
        public RequestSenderException(String message, Throwable cause) {
            super(message, cause);
        }

        public RequestSenderException(String message) {
            super(message);
        }

        public RequestSenderException(Throwable cause) {
            super(cause);
        }
    }
}
