/*
 * Exception for an error reply from a server, holding its result, reason, description, numeric
 * code and a retriable flag. No message is passed to the superclass; getMessage builds one from
 * the stored fields.
 */
package com.miui.cloudservice.notes;

public class ServerResponseException extends Exception {
    private int mCode;
    private String mDescription;
    private String mReason;
    private boolean mRetriable;
    private String mResult;

    public ServerResponseException(String result, String reason, String description, int code, boolean retriable) {
        this.mResult = result;
        this.mReason = reason;
        this.mDescription = description;
        this.mCode = code;
        this.mRetriable = retriable;
    }

    public int getCode() {
        return this.mCode;
    }

    public String getMessage() {
        // Null fields show as the text "null"; the retriable flag is left out of the message.
        return "Server response error: result=" + this.mResult + ", reason=" + this.mReason + ", description=" + this.mDescription + ", code=" + this.mCode;
    }
}
