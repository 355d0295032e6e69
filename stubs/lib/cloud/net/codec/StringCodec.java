// Stand-in for the maker's request codec lib.cloud.net.codec.StringCodec: how a request body is encoded and an answer decoded.
package lib.cloud.net.codec;

public interface StringCodec {
    String encode(String s);

    String decode(String s);
}
