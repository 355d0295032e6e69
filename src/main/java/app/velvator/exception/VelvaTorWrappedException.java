/*
 * The single checked exception VelvaTorMasterKeyManager throws, wrapping whichever protocol,
 * transport or local failure occurred.
 */
package app.velvator.exception;

public class VelvaTorWrappedException extends Exception {
    public VelvaTorWrappedException(Throwable cause) {
        super(cause);
    }
}
