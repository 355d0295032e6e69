/*
 * Exception for note sync failures that carries an optional wrapped exception and a recoverable
 * flag. Constructors that take no flag mark the failure recoverable, and setRecoverable can change
 * the flag after construction.
 */
package com.miui.cloudservice.notes;

public class NoteSyncException extends Exception {
    private static final long serialVersionUID = 1;
    /**
     * Kept in its own field and not passed to the superclass, so read it through
     * getInnerException.
     */
    private Exception mInnerException;
    private boolean mRecoverable;

    public NoteSyncException(String msg) {
        this(msg, null, true);
    }

    public NoteSyncException(String msg, boolean recoverable) {
        this(msg, null, recoverable);
    }

    public NoteSyncException(String msg, Exception innerException, boolean recoverable) {
        super(msg);
        this.mInnerException = innerException;
        this.mRecoverable = recoverable;
    }

    public NoteSyncException(Exception e) {
        this(e, true);
    }

    public NoteSyncException(Exception e, boolean recoverable) {
        // The wrapping constructors leave the message null.
        this(null, e, recoverable);
    }

    public Exception getInnerException() {
        return this.mInnerException;
    }

    public boolean isRecoverable() {
        return this.mRecoverable;
    }

    public void setRecoverable(boolean recoverable) {
        this.mRecoverable = recoverable;
    }
}
