// Stand-in for the maker's ASN.1 library lib.asn1.der.DerSequence: a DER SEQUENCE of values.
package lib.asn1.der;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import lib.asn1.der.exception.DerEncodingException;

/**
 * Encodes each element in list order and wraps the result in one SEQUENCE tag-length-value.
 */
public class DerSequence {
    public final List<DerValue> elements = new ArrayList<>();

    public byte[] encode() throws DerEncodingException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        for (DerValue value : elements) {
            byte[] encoded = value.encode();
            body.write(encoded, 0, encoded.length);
        }
        return tlv(0x30, body.toByteArray());
    }

    static byte[] tlv(int tag, byte[] content) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(tag);
        DerValue.writeLength(out, content.length);
        out.write(content, 0, content.length);
        return out.toByteArray();
    }
}
