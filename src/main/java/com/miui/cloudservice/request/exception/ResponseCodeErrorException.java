/*
 * Exception for an unexpected response code, carried in its message.
 */
package com.miui.cloudservice.request.exception;

public class ResponseCodeErrorException extends Exception {
    public ResponseCodeErrorException(int responseCode) {
        super("response code = " + responseCode);
    }
}
