/*
 * An upload source backed by an in-memory byte array, whose SHA-1 digest is computed once at
 * construction.
 */
package miui.net.micloudrichmedia;

import java.io.IOException;

import com.xiaomi.accountsdk.utils.CloudCoder;

public class UploadData extends UploadEntity {
    private byte[] mData;

    public UploadData(byte[] data, String type, String ext) throws IOException {
        super(type, ext);
        // Empty arrays are rejected as well as null, and a null digest becomes an IOException.
        if (data == null || data.length == 0) {
            throw new IllegalArgumentException("The data to be uploaded should not be null");
        }
        this.mData = data;
        this.mHexDigest = CloudCoder.getDataSha1Digest(this.mData);
        if (this.mHexDigest == null) {
            throw new IOException("Calculate file sha-1 digest error");
        }
    }

    int getLength() {
        return this.mData.length;
    }

    /**
     * Returns the next slice from mOffset and advances it. With 10 bytes, offset 8 and chunkSize
     * 4, two bytes are returned and the offset becomes 10; the next call then returns null.
     */
    byte[] getData(int chunkSize) {
        byte[] data = null;
        if (this.mOffset < getLength()) {
            if(chunkSize <= getLength() - this.mOffset) {
                data = new byte[chunkSize];
            } else {
                data = new byte[(getLength() - this.mOffset)];
            }
            System.arraycopy(this.mData, this.mOffset, data, 0, data.length);
            this.mOffset += data.length;
        }
        return data;
    }
}
