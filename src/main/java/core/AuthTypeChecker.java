package core;

import common.InvalidParamsException;

/**
 * The ways a key box request lets the user prove it's them: one hex digit of the auth_type extra
 * each (the sync switch asks for 0x111, callers that name none get 0x10).
 */
public class AuthTypeChecker {
    /** This device's lock screen password. */
    public static final int LOCAL_LOCK_SCREEN = 0x1;
    /** A code shown on a trusted device. */
    public static final int TRUSTED_DEVICE = 0x10;
    /** The lock screen password of a trusted device. */
    public static final int OTHER_LOCK_SCREEN = 0x100;
    /** The security key. */
    public static final int SECURITY_KEY = 0x1000;

    public static void check(int authType) throws InvalidParamsException {
        if (authType == 0 || (authType & ~(LOCAL_LOCK_SCREEN | TRUSTED_DEVICE | OTHER_LOCK_SCREEN | SECURITY_KEY)) != 0) {
            throw new InvalidParamsException("bad auth_type " + authType);
        }
    }
}
