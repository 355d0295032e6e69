/*
 * Holds the outcome of an operation: either a success value or the exception that caused the
 * failure, never both. getErrorMessage turns the error into user-facing text based on its type.
 */
package com.miui.cloudservice.sharing.model;

import android.content.Context;

import com.miui.cloudservice.R;
import com.miui.cloudservice.network.error.CloudException;
import com.miui.cloudservice.network.error.HttpResponseException;

import com.xiaomi.accountsdk.request.AccessDeniedException;
import com.xiaomi.accountsdk.request.AuthenticationFailureException;

import java.io.IOException;

public class Result<T> {
    public final boolean success;

    public final T value;

    public final Exception error;

    public Result(T value) {
        this.success = true;
        this.value = value;
        this.error = null;
    }

    public Result(Exception error) {
        this.success = false;
        this.value = null;
        this.error = error;
    }

    public String getErrorMessage(Context context) {
        // Default text, kept for a null error (including every success result) and for exception
        // types not listed below.
        String message = context.getString(R.string.error_unknown);
        // Checks run in order and the first match wins, which matters if one listed type extends
        // another.
        if (error instanceof CloudException) {
            message = error.getMessage();
        } else if (error instanceof HttpResponseException) {
            // Formats the HTTP response code and the exception's cause into the message string.
            message = context.getString(R.string.share_sdk_error_code_error_and_msg,
                    ((HttpResponseException) error).getResponseCode(),
                    ((HttpResponseException) error).getCause());
        } else if (error instanceof AccessDeniedException
                || error instanceof AuthenticationFailureException) {
            message = context.getString(R.string.access_denied);
        } else if (error instanceof IOException) {
            message = context.getString(R.string.system_busy_or_network_error);
        }
        return message;
    }
}
