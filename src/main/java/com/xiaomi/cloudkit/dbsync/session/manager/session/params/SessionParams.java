/*
 * Base for session parameters: keeps a settable extras handler and makes each subclass say how to
 * start its execution environment.
 */
package com.xiaomi.cloudkit.dbsync.session.manager.session.params;

import android.content.Context;

public abstract class SessionParams {
    private SessionExtrasHandler extrasHandler;

    public void setExtrasHandler(SessionExtrasHandler extrasHandler) {
        this.extrasHandler = extrasHandler;
    }

    public abstract void  startExecEnvironment(Context context);
}
