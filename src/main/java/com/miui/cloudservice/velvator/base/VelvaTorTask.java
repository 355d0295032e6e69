/*
 * Base for velvator operations run as AsyncTask: subclasses put the blocking work in doRequest,
 * and the result or failure comes back on the main thread through onSuccess or onError.
 * doInBackground turns any checked exception into a VelvaTorException stored in the error field,
 * which onPostExecute reads to choose the callback. Runtime exceptions are not caught and go to
 * AsyncTask's own failure handling.
 */
package com.miui.cloudservice.velvator.base;

import android.os.AsyncTask;

import app.velvator.protocol.VelvaTorProtocolClient;
import app.velvator.protocol.RequestSender;
import app.velvator.exception.VelvaTorWrappedException;
import com.miui.cloudservice.security.LockPatternHelper;

import miui.cloud.common.XLogger;

public abstract class VelvaTorTask<R> extends AsyncTask<Void, Void, R> {
    /**
     * Written on the background thread and read in onPostExecute, which AsyncTask runs afterwards;
     * null means success, so a subclass whose doRequest returns null still gets onSuccess(null).
     */
    protected VelvaTorException error;

    @Override
    protected R doInBackground(Void... voids) {
        try {
            return doRequest();
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            error = toVelvaTorException(e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(R result) {
        super.onPostExecute(result);
        if (error == null) {
            onSuccess(result);
        } else {
            onError(error);
        }
    }

    /**
     * Checks are ordered: an existing VelvaTorException is kept as is, and a
     * VelvaTorWrappedException is unwrapped recursively through its cause; a wrapper with a null
     * cause matches no branch and becomes ERROR_UNKNOWN.
     */
    private VelvaTorException toVelvaTorException(Throwable e) {
        if (e instanceof VelvaTorException) {
            return ((VelvaTorException) e);
        } else if (e instanceof VelvaTorWrappedException) {
            return toVelvaTorException(e.getCause());
        } else if (e instanceof VelvaTorProtocolClient.ServerErrorException) {
            VelvaTorProtocolClient.ServerErrorException ex =
                    (VelvaTorProtocolClient.ServerErrorException) e;
            int errorCode = ex.code;
            XLogger.loge("Server errorCode: " + errorCode);
            // Server codes 100004 to 100008 inclusive map to ERROR_SERVER_BUSY; codes not listed
            // below fall through to ERROR_SERVER_ERROR.
            if (errorCode >= 100004 && errorCode <= 100008) {
                return new VelvaTorException(ErrorCode.ERROR_SERVER_BUSY, e);
            }
            if (errorCode == 120011) {
                // Only the two retry-limit codes, 120011 and 120027, copy the server's retryAfter
                // into the exception; every other mapping leaves it at its default of 0.
                return new VelvaTorException(
                        ErrorCode.ERROR_RETRY_EXCEED_LIMIT, ex.retryAfter, e
                );
            }
            if (errorCode == 120014) {
                return new VelvaTorException(ErrorCode.ERROR_TOKEN_EXPIRED, e);
            }
            if (errorCode == 120027) {
                return new VelvaTorException(
                        ErrorCode.ERROR_RESET_RETRY_EXCEED_LIMIT,
                        ex.retryAfter,
                        e
                );
            }
            if (errorCode == 10041091) {
                return new VelvaTorException(ErrorCode.ERROR_CREDENTIAL_FAIL, e);
            }

            return new VelvaTorException(ErrorCode.ERROR_SERVER_ERROR, e);
        } else if (e instanceof VelvaTorProtocolClient.PollTimeoutException) {
            return new VelvaTorException(ErrorCode.ERROR_TIMEOUT, e);
        } else if (e instanceof VelvaTorProtocolClient.InterruptedRequestException) {
            return new VelvaTorException(ErrorCode.ERROR_CANCELED, e);
        } else if (e instanceof VelvaTorProtocolClient.ProtocolWrapException) {
            return new VelvaTorException(ErrorCode.ERROR_SERVER_ERROR, e);
        } else if (e instanceof RequestSender.RequestSenderException) {
            return new VelvaTorException(ErrorCode.ERROR_REQUEST_ERROR, e);
        } else if (e instanceof LockPatternHelper.ThrottledException) {
            return new VelvaTorException(ErrorCode.ERROR_LOCK_SCREEN_PWD_VERIFY_EXCEED_LIMIT, e);
        } else {
            return new VelvaTorException(ErrorCode.ERROR_UNKNOWN, e);
        }
    }

    protected abstract R doRequest() throws Exception;

    protected abstract void onSuccess(R result);

    protected abstract void onError(VelvaTorException error);

    public static class VelvaTorException extends Exception {
        public final ErrorCode errorCode;
        public long retryAfter = 0;

        public VelvaTorException(ErrorCode errorCode) {
            this.errorCode = errorCode;
        }

        public VelvaTorException(ErrorCode errorCode, Throwable cause) {
            super(cause);
            this.errorCode = errorCode;
        }

        public VelvaTorException(ErrorCode errorCode, long retryAfter, Throwable cause) {
            super(cause);
            this.errorCode = errorCode;
            this.retryAfter = retryAfter;
        }
    }
}
