/*
 * Rejects a raw request_type that RequestType.fromValue maps to no value, throwing
 * InvalidParamsException.
 */
package core;

import common.InvalidParamsException;

import model.RequestType;

public class RequestTypeChecker {
    public static void check(String rawRequestType) throws InvalidParamsException {
        if (RequestType.fromValue(rawRequestType) == null) {
            throw new InvalidParamsException("bad request_type " + rawRequestType);
        }
    }
}
