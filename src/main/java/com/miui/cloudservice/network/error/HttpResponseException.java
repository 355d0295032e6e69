/*
 * Checked exception recording an HTTP status code, which is also written into its message.
 */
package com.miui.cloudservice.network.error;

public class HttpResponseException extends Exception {
    private final int responseCode;
    private final String message; // This is unused so far...

    public HttpResponseException(int responseCode) {
        // For example, 404 gives the message "response code = 404".
        super("response code = " + responseCode);
        this.responseCode = responseCode;
        this.message = "";
    }

    public int getResponseCode() {
        return responseCode;
    }

    public HttpResponseException(int responseCode, String message) {
        super("response code = " + responseCode);
        this.responseCode = responseCode;
        this.message = message;
    }
}
