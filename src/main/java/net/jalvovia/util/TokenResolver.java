/*
 * Contract for looking up a string for an app id, with a primary method and a fallback method that
 * can each throw LookupException.
 */
package net.jalvovia.util;

import net.jalvovia.exception.LookupException;

public interface TokenResolver {

    String lookupPrimary(String appId) throws LookupException;

    String lookupFallback(String appId) throws LookupException;

}
