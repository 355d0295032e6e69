/*
 * Replaces the platform lock settings binder with a dynamic proxy, so the code under test sees the
 * given device PIN. Each call to set registers a new proxy under the lock_settings service name.
 * The tests call set again to change the PIN partway through.
 */
package com.miui.cloudservice.keybox;

import com.android.internal.widget.ILockSettings;
import com.android.internal.widget.LockscreenCredential;
import com.android.internal.widget.VerifyCredentialResponse;

import java.lang.reflect.Proxy;

import org.robolectric.shadows.ShadowServiceManager;

/**
 * The device's lock settings service as the tests see it: a lock screen PIN, checked as the
 * platform checks credentials.
 */
final class LockScreen {
    private LockScreen() {
    }

    static void set(String pin) {
        ILockSettings settings = (ILockSettings) Proxy.newProxyInstance(ILockSettings.class.getClassLoader(),
                new Class<?>[] {ILockSettings.class}, (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "checkCredential":
                            LockscreenCredential credential = (LockscreenCredential) args[0];
                            // The credential's bytes, read as a string, must equal the PIN
                            // exactly.
                            return new String(credential.getCredential()).equals(pin)
                                    ? VerifyCredentialResponse.OK : VerifyCredentialResponse.ERROR;
                        case "getCredentialType":
                            // Reports the type a PIN credential has, whatever its digits.
                            return LockscreenCredential.createPin(pin).getType();
                        case "getLong":
                            // Each settings getter returns its second argument, the caller's
                            // default, so every lookup behaves as if the setting were never
                            // stored.
                            return args[1];
                        case "getBoolean":
                            return args[1];
                        case "getString":
                            return args[1];
                        case "asBinder":
                            return null;
                        default:
                            // A proxy that returns null for a primitive return type throws, so
                            // every other method answers false, 0, 0L or null according to its
                            // return type.
                            Class<?> type = method.getReturnType();
                            return type == boolean.class ? false : type == int.class ? 0 : type == long.class ? 0L : null;
                    }
                });
        ShadowServiceManager.addBinderService("lock_settings", ILockSettings.class, settings);
    }
}
