/*
 * Supplies one process-wide Cipher through a lazily loaded holder class, and that holder starts
 * with a pass-through cipher.
 */
package net.jalvovia.util;

public class CipherProvider {

    public interface Cipher {

        boolean isEnabled() throws CipherException;
        byte[] transform(byte[] src) throws CipherException;

    }

    public static Cipher getCipher() {
        return CipherHolder.instance;
    }

    /**
     * The JVM runs the holder's static initializer only on first access, so getCipher creates the
     * instance lazily without locking.
     */
    private static class CipherHolder {

        private static volatile Cipher instance = new NoOpCipher();

    }

    public static class CipherException extends Exception {

    }

    public static final class NoOpCipher implements Cipher {

        @Override
        public boolean isEnabled() {
            return false;
        }

        @Override
        public byte[] transform(byte[] src) throws CipherException {
            return src;
        }
    }

}
