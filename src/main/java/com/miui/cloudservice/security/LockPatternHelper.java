/*
 * Checks the screen-lock credential of the current user by calling hidden platform classes through
 * reflection. checkPassword picks the path by SDK level. From API 30 it builds a
 * LockscreenCredential with createCredential and calls checkCredential; earlier levels pass the
 * raw string to the platform checkPassword. Both paths turn the platform's throttling exception
 * into ThrottledException carrying the wait in milliseconds. Any other reflection failure goes to
 * the caller. Each call constructs a fresh LockPatternUtils from the given context.
 */
package com.miui.cloudservice.security;

import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.os.Build;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

import miui.os.UserHandle;

public class LockPatternHelper {

    /**
     * When the hidden class or method is absent, this throws instead of returning false.
     */
    public static boolean isPasswordSet(Context context) throws
            ClassNotFoundException, IllegalAccessException, InvocationTargetException,
            InstantiationException, NoSuchMethodException {
        Class<?> LockPatternUtils = Class.forName("com.android.internal.widget.LockPatternUtils");
        Object lockPatternUtils = LockPatternUtils.getConstructor(Context.class).newInstance(context);
        Method isLockPasswordEnabled = LockPatternUtils.getMethod("isLockPasswordEnabled", int.class);
        // The boxed result is unboxed for the current user id.
        return (boolean) isLockPasswordEnabled.invoke(lockPatternUtils, UserHandle.myUserId());
    }

    public static boolean checkPasswordLegacy(Context context, String passwordOrPattern) throws
            ClassNotFoundException, NoSuchMethodException, IllegalAccessException,
            InvocationTargetException, InstantiationException, ThrottledException {
        Class<?> LockPatternUtils = Class.forName("com.android.internal.widget.LockPatternUtils");
        Object lockPatternUtils = LockPatternUtils.getConstructor(Context.class).newInstance(context);
        Method checkPassword = LockPatternUtils.getMethod("checkPassword", String.class, int.class);

        try {
            return (boolean) checkPassword.invoke(lockPatternUtils, passwordOrPattern, UserHandle.myUserId());
        } catch (InvocationTargetException e) {
            // invoke wraps whatever the target throws, so the cause is unwrapped and matched by
            // class name, because that class cannot be referenced directly. Its timeout is read
            // reflectively. Any other cause is rethrown still wrapped.
            Throwable targetException = e.getTargetException();
            if (targetException.getClass().getName().equals("com.android.internal.widget.LockPatternUtils$RequestThrottledException")) {
                Class<?> RequestThrottledException = Class.forName("com.android.internal.widget.LockPatternUtils$RequestThrottledException");
                Method getTimeoutMs = RequestThrottledException.getMethod("getTimeoutMs");
                int timeoutMs = (int) getTimeoutMs.invoke(targetException);
                throw new ThrottledException(timeoutMs);
            }
            throw e;
        }
    }

    public static boolean checkCredential(Context context, String passwordOrPattern) throws
            ClassNotFoundException, NoSuchMethodException, IllegalAccessException,
            InvocationTargetException, InstantiationException, ThrottledException {
        Class<?> LockPatternUtils = Class.forName("com.android.internal.widget.LockPatternUtils");
        Object lockPatternUtils = LockPatternUtils.getConstructor(Context.class).newInstance(context);
        Class<?> LockscreenCredential = Class.forName("com.android.internal.widget.LockscreenCredential");
        // The credential type follows the stored lock quality, as chosen in createCredential.
        Object credential = createCredential(LockscreenCredential, lockPatternUtils, passwordOrPattern);

        Class<?> CheckCredentialProgressCallback = Class.forName("com.android.internal.widget.LockPatternUtils$CheckCredentialProgressCallback");
        Method checkCredential = LockPatternUtils.getMethod("checkCredential", LockscreenCredential,
                int.class, CheckCredentialProgressCallback);

        try {
            // A null progress callback means only the final result is reported.
            return (boolean) checkCredential.invoke(lockPatternUtils, credential, UserHandle.myUserId(), null);
        } catch (InvocationTargetException e) {
            // Same throttling translation as checkPasswordLegacy.
            Throwable targetException = e.getTargetException();
            if (targetException.getClass().getName().equals("com.android.internal.widget.LockPatternUtils$RequestThrottledException")) {
                Class<?> RequestThrottledException = Class.forName("com.android.internal.widget.LockPatternUtils$RequestThrottledException");
                Method getTimeoutMs = RequestThrottledException.getMethod("getTimeoutMs");
                int timeoutMs = (int) getTimeoutMs.invoke(targetException);
                throw new ThrottledException(timeoutMs);
            }
            throw e;
        }
    }

    public static boolean checkPassword(Context context, String passwordOrPattern) throws
            ClassNotFoundException, NoSuchMethodException, IllegalAccessException,
            InvocationTargetException, InstantiationException, ThrottledException {
        // From API 30 on, the credential based check is used.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
            return checkCredential(context, passwordOrPattern);
        } else {
            return checkPasswordLegacy(context, passwordOrPattern);
        }
    }

    /**
     * Picks createPattern for pattern stored quality, createPassword for alphabetic stored quality
     * and createPin otherwise.
     */
    public static Object createCredential(Class<?> LockscreenCredential, Object lockPatternUtils, String passwordOrPattern)
            throws NoSuchMethodException, InvocationTargetException, IllegalAccessException {
        Class<?> LockPatternUtils = lockPatternUtils.getClass();
        Method getKeyguardStoredPasswordQuality = LockPatternUtils.getMethod("getKeyguardStoredPasswordQuality", int.class);
        // Quality is read for the current user, so the credential kind matches the lock that user
        // has set.
        int quality = (int) getKeyguardStoredPasswordQuality.invoke(lockPatternUtils, UserHandle.myUserId());

        Method isQualityAlphabeticPassword = LockPatternUtils.getMethod("isQualityAlphabeticPassword", int.class);
        // Static method, hence the null receiver.
        boolean isAlpha = (boolean) isQualityAlphabeticPassword.invoke(null, quality);

        Method creator;
        if (quality == DevicePolicyManager.PASSWORD_QUALITY_SOMETHING) {
            Method byteArrayToPattern = LockPatternUtils.getMethod("byteArrayToPattern", byte[].class);
            // Pattern input is taken as the string's bytes in the default charset and turned into
            // the list createPattern expects. This branch returns early because its argument is
            // that list, not the string.
            Object pattern = byteArrayToPattern.invoke(null, (Object) passwordOrPattern.getBytes());
            creator = LockscreenCredential.getMethod("createPattern", List.class);
            return creator.invoke(null, pattern);
        } else if (isAlpha) {
            creator = LockscreenCredential.getMethod("createPassword", CharSequence.class);
        } else {
            creator = LockscreenCredential.getMethod("createPin", CharSequence.class);
        }
        // createPassword and createPin both take the original string as a CharSequence.
        return creator.invoke(null, passwordOrPattern);
    }

    /**
     * Thrown when the platform refuses a check after too many attempts. timeoutMs is the wait the
     * platform reports before another try.
     */
    public static class ThrottledException extends Exception {
        public final int timeoutMs;

        public ThrottledException(int timeoutMs) {
            this.timeoutMs = timeoutMs;
        }
    }
}
