/*
 * Receives calls on a dynamic proxy and forwards login success or failure to
 * MibiTransitionActivity; any other method name does nothing, and every call returns null.
 */
package com.elrerel.sdk.app;

import android.os.Bundle;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

class LoginResultHandler implements InvocationHandler {

    final MibiTransitionActivity activity;

    LoginResultHandler(MibiTransitionActivity activity) {
        this.activity = activity;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        // Names match ignoring case, and args[0] is always skipped: onSuccess reads a Bundle at
        // index 1, and onFailed reads an Integer, a String and a Bundle at indexes 1 to 3.
        if ("onSuccess".equalsIgnoreCase(method.getName())) {
            this.activity.handleSuccess((Bundle) args[1]);
        } else if ("onFailed".equalsIgnoreCase(method.getName())) {
            this.activity.handleFailure((Integer) args[1], (String) args[2], (Bundle) args[3]);
        }
        return null;
    }
}
