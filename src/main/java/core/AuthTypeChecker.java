package core;

import common.InvalidParamsException;

/**
 * The ways a key box request lets the user prove it's them: bits of the auth_type extra.
 */
public class AuthTypeChecker {
    /** This device's lock screen password. */
    public static final int LOCAL_LOCK_SCREEN = 1;
    /** A code shown on a trusted device. */
    public static final int TRUSTED_DEVICE = 2;
    /** The lock screen password of a trusted device. */
    public static final int OTHER_LOCK_SCREEN = 4;
    /** The security key. */
    public static final int SECURITY_KEY = 8;
    /** Whichever the account can use. */
    public static final int ANY = 16;

    public static void check(int authType) throws InvalidParamsException {
        if (authType <= 0 || authType > (ANY << 1) - 1) {
            throw new InvalidParamsException("bad auth_type " + authType);
        }
    }
}
