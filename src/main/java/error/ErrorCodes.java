/*
 * Maps a failure to a result code by testing its type in a fixed order: a KeyBoxException passes
 * its own code, then invalid parameters give 1101, network errors 1102 and service errors 1103.
 */
package error;

import common.InvalidParamsException;
import common.ServiceException;

import exceptions.KeyBoxException;

import remote.RemoteRequestException;

/**
 * The result code a key box caller gets for a failure.
 */
public class ErrorCodes {
    public static final int INVALID_PARAMS = 1101;
    public static final int NETWORK = 1102;
    public static final int SERVER = 1103;
    public static final int UNKNOWN = 1199;

    public static int getCode(Exception e) {
        if (e instanceof KeyBoxException) {
            return ((KeyBoxException) e).code;
        }
        if (e instanceof InvalidParamsException) {
            return INVALID_PARAMS;
        }
        if (e instanceof RemoteRequestException) {
            return NETWORK;
        }
        if (e instanceof ServiceException) {
            return SERVER;
        }
        // Anything else, unchecked exceptions included, gives 1199.
        return UNKNOWN;
    }
}
