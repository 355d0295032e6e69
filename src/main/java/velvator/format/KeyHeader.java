/*
 * Holds a key header made of flags, two 64-bit halves and a tag, and converts it to and from an
 * uppercase hex string. encode packs a leading version byte of 0 and then the fields in big-endian
 * order into 21 bytes. decode reverses this after rejecting any other version.
 */
package velvator.format;

import java.nio.ByteBuffer;

public class KeyHeader {
    public final short flags;
    public final long high;
    public final long low;
    public final short tag;

    public KeyHeader(short flags, long high, long low, short tag) {
        this.flags = flags;
        this.high = high;
        this.low = low;
        this.tag = tag;
    }

    /**
     * Parses two hex digits per byte in either case; for example, "fF" gives (15 << 4) + 15 = 255,
     * stored as byte -1. An odd length or a non-hex character throws HexFormatException, and an
     * empty string yields an empty array.
     */
    private static byte[] hexToBytes(String hex) throws HexFormatException {
        if ((hex.length() & 0x01) != 0) {
            throw new HexFormatException(
                    "hex length must be even, length: " + hex.length());
        }

        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < hex.length(); i += 2) {
            int hexDigit1 = Character.digit(hex.charAt(i), 16);
            int hexDigit2 = Character.digit(hex.charAt(i + 1), 16);
            if (hexDigit1 == -1 || hexDigit2 == -1) {
                throw new HexFormatException("incorrect hex string format: " + hex);
            }
            bytes[i / 2] = (byte) ((hexDigit1 << 4) + hexDigit2);
        }
        return bytes;
    }

    public String encode() {
        // 1 version byte + 2 flags + 8 high + 8 low + 2 tag = 21 bytes, which encode to 42 hex
        // characters.
        ByteBuffer buffer = ByteBuffer.allocate(21);
        buffer.put((byte) 0); // fixed to be 0
        buffer.putShort(flags);
        buffer.putLong(high);
        buffer.putLong(low);
        buffer.putShort(tag);

        return bytesToHex(buffer.array());
    }

    public static KeyHeader decode(String encodedKeyHeader) throws HexFormatException {
        // A string shorter than 42 characters, including an empty one, runs out of bytes and
        // throws the unchecked BufferUnderflowException. Any bytes after the 21st are ignored.
        ByteBuffer buffer = ByteBuffer.wrap(hexToBytes(encodedKeyHeader));
        byte ver = buffer.get();
        if (ver != 0) {
            throw new HexFormatException("unknown encoded version: " + ver);
        }

        return readFrom(buffer);
    }

    private static KeyHeader readFrom(ByteBuffer buffer) {
        short flags = buffer.getShort();
        long high = buffer.getLong();
        long low = buffer.getLong();
        short tag = buffer.getShort();

        return new KeyHeader(flags, high, low, tag);
    }


    private static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

    private static String bytesToHex(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];

        for (int i = 0; i < bytes.length; ++i) {
            // Masking with 0xFF turns a negative byte such as -1 into 255, so the shift yields
            // index 15 and the byte becomes "FF".
            int b = bytes[i] & 0xFF;
            hexChars[i * 2] = HEX_DIGITS[b >>> 4];
            hexChars[i * 2 + 1] = HEX_DIGITS[b & 0x0F];
        }
        return new String(hexChars);
    }


    public static class HexFormatException extends Exception {
        public HexFormatException(String message) {
            super(message);
        }
    }
}
