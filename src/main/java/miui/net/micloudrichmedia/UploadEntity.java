/*
 * Base class for content uploaded in chunks. Subclasses supply the total length and the bytes of
 * each chunk, while this class checks the media type and extension and tracks the upload position.
 * mOffset marks where the next chunk starts, and together with the hosting server and temp id
 * fields it holds per-upload state that starts empty and can be filled in by code in this package.
 */
package miui.net.micloudrichmedia;

import android.text.TextUtils;

import java.io.IOException;

public abstract class UploadEntity {
    protected String mExt;
    protected String mHexDigest;
    protected int mOffset;
    protected String mType;

    abstract byte[] getData(int length) throws IOException;

    abstract int getLength() throws IOException;

    protected String mHostingServer;
    protected String mTempId;

    public UploadEntity(String type, String ext) throws IOException {
        if (TextUtils.isEmpty(type) || TextUtils.isEmpty(ext)) {
            throw new IllegalArgumentException("The upload file parameters should not be null");
        } else if (!BrivaTorRichMediaSupportedFileType.isSupported(type)) {
            throw new IllegalArgumentException(String.format("The type %s is not supported", type));
        } else if (ext.length() > 5) {
            throw new IllegalArgumentException(String.format("The ext's %s length should not exceeds %d", ext, 5));
        } else {
            this.mType = type;
            this.mExt = ext;
            this.mTempId = null;
            this.mHostingServer = null;
        }
    }

    public String getExt() {
        return this.mExt;
    }

    public String getType() {
        return this.mType;
    }

    public String getHexDigest() {
        return this.mHexDigest;
    }

    String getHostingServer() {
        return this.mHostingServer;
    }

    String getTempId() {
        return this.mTempId;
    }

    int getOffset() {
        return this.mOffset;
    }

    boolean isFirstChunk() {
        return this.mOffset == 0;
    }

    /**
     * True when the chunk starting at mOffset reaches or passes the end. With length 100, offset
     * 80 and chunk 30: 80<100 and 110>=100, so true. Offset 100 gives false because nothing
     * remains.
     */
    boolean isLastChunk(int chunkSize) throws IOException {
        return this.mOffset < getLength() && this.mOffset + chunkSize >= getLength();
    }

    void resetOffset() {
        this.mOffset = 0;
    }

    void open() throws IOException {
    }

    void close() throws IOException {
    }
}
