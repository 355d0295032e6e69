// Stand-in for the maker's SDK exception net.jalvovia.exception.LookupException: a token lookup failed.
package net.jalvovia.exception;

public class LookupException extends Exception {
    public LookupException(String message) {
        super(message);
    }

    public LookupException(String message, Throwable cause) {
        super(message, cause);
    }
}
