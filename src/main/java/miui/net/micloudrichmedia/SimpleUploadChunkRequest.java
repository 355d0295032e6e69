/*
 * Builds the request for any chunk after the first, posted to the /more endpoint. It extends the
 * first-chunk request's parameters with the temp id, hosting server and byte offset that tie this
 * chunk to the upload session.
 */
package miui.net.micloudrichmedia;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

import com.xiaomi.accountsdk.utils.CloudCoder;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

class SimpleUploadChunkRequest extends FirstUploadChunkRequest {
    private static final String BASE_URL = URL + "/more";
    private int mOffset;

    /**
     * offset is this chunk's byte position within the file and is sent exactly as given.
     */
    public SimpleUploadChunkRequest(UploadEntity file, boolean isLastChunk, int chunkSize, int offset) {
        super(file, isLastChunk, chunkSize);
        mOffset = offset;
    }

    @Override
    protected List<NameValuePair> getParams(String cToken)
            throws UnsupportedEncodingException, IllegalBlockSizeException, BadPaddingException {
        // The temp id and hosting server must already be set on the entity, so an earlier chunk
        // has to succeed before this request is built; otherwise IllegalArgumentException is
        // thrown.
        if (TextUtils.isEmpty(mFile.getTempId()) || TextUtils.isEmpty(mFile.getHostingServer())) {
            throw new IllegalArgumentException("The tempid or hosting server should not be null for the non first chunk");
        }
        List<NameValuePair> params = super.getParams(cToken);
        params.add(new BasicNameValuePair("tmpid", CloudCoder.encodeString(cToken, mFile.getTempId(), "UTF-8")));
        // Unlike the other values, the hosting server is sent without CloudCoder encoding.
        params.add(new BasicNameValuePair("_hostingserver", mFile.getHostingServer()));
        params.add(new BasicNameValuePair("offset", CloudCoder.encodeString(cToken, String.valueOf(mOffset), "UTF-8")));
        return params;
    }

    @Override
    protected String getBaseUrl() {
        return BASE_URL;
    }
}
