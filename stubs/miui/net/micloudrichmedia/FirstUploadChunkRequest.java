// Stand-in for the maker's rich-media first upload chunk miui.net.micloudrichmedia.FirstUploadChunkRequest:
// POSTs the next chunk of the file (read from it when the request is sent) with the file's type,
// extension, digest and length, and whether the chunk is the last; the server answers the first
// chunk of several with a temporary id and hosting server, the last with the stored file.
package miui.net.micloudrichmedia;

import com.xiaomi.accountsdk.utils.CloudCoder;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

class FirstUploadChunkRequest extends UploadRequest {
    private final boolean mIsLastChunk;
    private final int mChunkSize;
    private byte[] mData;

    FirstUploadChunkRequest(UploadEntity file, boolean isLastChunk, int chunkSize) {
        super(file);
        mIsLastChunk = isLastChunk;
        mChunkSize = chunkSize;
    }

    @Override
    protected byte[] getData() throws IOException {
        if (mData == null) {
            mData = mFile.getData(mChunkSize);
            if (mData == null) {
                throw new IOException("No data left to upload at offset " + mFile.getOffset());
            }
        }
        return mData;
    }

    @Override
    protected List<NameValuePair> getParams(String cToken)
            throws UnsupportedEncodingException, IllegalBlockSizeException, BadPaddingException {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("type", CloudCoder.encodeString(cToken, mFile.getType(), "UTF-8")));
        params.add(new BasicNameValuePair("ext", CloudCoder.encodeString(cToken, mFile.getExt(), "UTF-8")));
        params.add(new BasicNameValuePair("digest", CloudCoder.encodeString(cToken, mFile.getHexDigest(), "UTF-8")));
        try {
            params.add(new BasicNameValuePair("length", CloudCoder.encodeString(cToken, String.valueOf(mFile.getLength()), "UTF-8")));
        } catch (IOException e) {
            throw new IllegalArgumentException(e);
        }
        params.add(new BasicNameValuePair("last", CloudCoder.encodeString(cToken, String.valueOf(mIsLastChunk), "UTF-8")));
        return params;
    }

    @Override
    protected String getBaseUrl() {
        return URL;
    }
}
