// Stand-in for the maker's SDK exception lib.asn1.der.exception.DerEncodingException: a value could not be DER-encoded.
package lib.asn1.der.exception;

public class DerEncodingException extends Exception {
    public DerEncodingException(String message) {
        super(message);
    }

    public DerEncodingException(String message, Throwable cause) {
        super(message, cause);
    }
}
