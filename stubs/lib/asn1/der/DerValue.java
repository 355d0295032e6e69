// Stand-in for the maker's ASN.1 library lib.asn1.der.DerValue: one element of a DER sequence, by
// kind: 1 an INTEGER from an int, 2 an OCTET STRING from bytes, 4 bytes that are DER already.
package lib.asn1.der;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;

import lib.asn1.der.exception.DerEncodingException;

public class DerValue {
    final int kind;
    final int number;
    final byte[] bytes;

    public DerValue(int kind, int number) {
        this.kind = kind;
        this.number = number;
        this.bytes = null;
    }

    public DerValue(int kind, byte[] bytes) {
        this.kind = kind;
        this.number = 0;
        this.bytes = bytes;
    }

    byte[] encode() throws DerEncodingException {
        if (kind == 1 && bytes == null) {
            return DerSequence.tlv(0x02, BigInteger.valueOf(number).toByteArray());
        }
        if (bytes == null) {
            throw new DerEncodingException("no bytes for kind " + kind);
        }
        if (kind == 2) {
            return DerSequence.tlv(0x04, bytes);
        }
        if (kind == 4) {
            return bytes.clone();
        }
        throw new DerEncodingException("unknown kind " + kind);
    }

    static void writeLength(ByteArrayOutputStream out, int length) {
        if (length < 0x80) {
            out.write(length);
        } else {
            byte[] len = BigInteger.valueOf(length).toByteArray();
            int start = len[0] == 0 ? 1 : 0;
            out.write(0x80 | (len.length - start));
            out.write(len, start, len.length - start);
        }
    }
}
