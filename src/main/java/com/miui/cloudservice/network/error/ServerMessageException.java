/*
 * Checked exception whose message is text supplied by the caller.
 */
package com.miui.cloudservice.network.error;

public class ServerMessageException extends Exception {
    public ServerMessageException(String message) {
        super(message);
    }
}
