package core;

import common.InvalidParamsException;

/**
 * verify_mode: 1 only checks this device's lock screen; 2 ends after it; 3 goes on with the
 * request's own steps.
 */
public class VerifyModeChecker {
    public static void check(int verifyMode) throws InvalidParamsException {
        if (verifyMode < 1 || verifyMode > 3) {
            throw new InvalidParamsException("bad verify_mode " + verifyMode);
        }
    }
}
