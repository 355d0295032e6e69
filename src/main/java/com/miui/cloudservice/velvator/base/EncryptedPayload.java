/*
 * Holds a ciphertext, its IV and a counter, and converts them to and from a byte format that
 * begins with a one-byte version tag. parse reads the tag and passes the rest to parseFields,
 * which reads length-prefixed fields. serialize writes the same layout with tag 0, so its output
 * parses back to equal fields.
 */
package com.miui.cloudservice.velvator.base;

import java.nio.ByteBuffer;

public class EncryptedPayload {
    public final byte[] cipherText;
    public final byte[] iv;
    public final long counter;

    public EncryptedPayload(byte[] cipherText, byte[] iv, long counter) {
        this.cipherText = cipherText;
        this.iv = iv;
        this.counter = counter;
    }

    /**
     * Only version 0 is accepted. An empty array fails the one-byte check before any read. Bytes
     * left after the counter are ignored.
     */
    public static EncryptedPayload parse(byte[] data) throws MalformedPayloadException {
        ByteBuffer buffer = ByteBuffer.wrap(data);

        if (buffer.remaining() < 1) throw new MalformedPayloadException("too short");
        final byte version = buffer.get();
        switch (version) {
            case 0:
                return parseFields(buffer);
            default:
                throw new MalformedPayloadException("Unknown encryption data version: " + version);
        }
    }

    /**
     * Layout: int length + ciphertext, int length + iv, then an 8-byte counter. Every read is
     * length-checked so a short buffer throws MalformedPayloadException instead of
     * BufferUnderflowException. A negative length is rejected with MalformedPayloadException as
     * well.
     */
    private static EncryptedPayload parseFields(ByteBuffer buffer)
            throws MalformedPayloadException {
        if (buffer.remaining() < 4) throw new MalformedPayloadException("too short");
        int len = buffer.getInt();
        // With 10 bytes remaining, a length of 12 or -1 throws. A length of 10 passes but leaves
        // nothing, so the next 4-byte check throws.
        if (len < 0 || buffer.remaining() < len) throw new MalformedPayloadException("too short");
        final byte[] cipherText = new byte[len];
        buffer.get(cipherText);

        if (buffer.remaining() < 4) throw new MalformedPayloadException("too short");
        len = buffer.getInt();
        if (len < 0 || buffer.remaining() < len) throw new MalformedPayloadException("too short");
        final byte[] iv = new byte[len];
        buffer.get(iv);

        if (buffer.remaining() < 8) throw new MalformedPayloadException("too short");
        final long counter = buffer.getLong();

        return new EncryptedPayload(cipherText, iv, counter);
    }

    public byte[] serialize() {
        // A 16-byte ciphertext and a 12-byte IV give 1+4+16+4+12+8 = 45 bytes. The buffer is
        // filled exactly, so array() has no unused tail. Ints and the long use ByteBuffer's
        // default big-endian order, as parseFields does.
        final ByteBuffer buffer = ByteBuffer.allocate(1 + 4 + cipherText.length + 4 + iv.length + 8);
        buffer.put((byte) 0);
        buffer.putInt(cipherText.length);
        buffer.put(cipherText);
        buffer.putInt(iv.length);
        buffer.put(iv);
        buffer.putLong(counter);
        return buffer.array();
    }

    /**
     * Checked, so callers of parse must handle bad input explicitly.
     */
    public static class MalformedPayloadException extends Exception {
        public MalformedPayloadException(String s) {
            super(s);
        }
    }
}
