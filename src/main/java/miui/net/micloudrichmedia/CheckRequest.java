/*
 * Builds the digest-check upload request: a form-encoded POST to the /digest endpoint carrying the
 * entity's type and hex SHA-1 digest, each encoded with the caller's token through CloudCoder. The
 * POST method, input/output and redirect settings come from UploadRequest; this class only adds
 * the content type and the two parameters.
 */
package miui.net.micloudrichmedia;

import com.google.android.collect.Lists;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

import com.xiaomi.accountsdk.utils.CloudCoder;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

class CheckRequest extends UploadRequest {
    private static final String BASE_URL = URL + "/digest";

    public CheckRequest(UploadEntity file) {
        super(file);
    }

    @Override
    protected HttpURLConnection getConn(String url,String cookie) {
        HttpURLConnection conn = super.getConn(url,cookie);
        if (null != conn) {
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        }
        return conn;
    }

    @Override
    protected List<NameValuePair> getParams(String cToken)
            throws IllegalBlockSizeException, BadPaddingException, UnsupportedEncodingException {
        List<NameValuePair> params = Lists.newArrayList();
        // Both values are read from the entity, so its digest must already be computed, as
        // UploadData does in its constructor.
        params.add(new BasicNameValuePair("type", CloudCoder.encodeString(cToken, mFile.getType(), "UTF-8")));
        params.add(new BasicNameValuePair("digest", CloudCoder.encodeString(cToken, mFile.getHexDigest(), "UTF-8")));
        return params;
    }

    @Override
    protected String getBaseUrl() {
        return BASE_URL;
    }
}
