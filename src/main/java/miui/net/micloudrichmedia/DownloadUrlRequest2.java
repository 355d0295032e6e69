/*
 * Describes a GET to the base URL that asks for a file by its id and type. Both values are encoded
 * with the caller's token via CloudCoder, and the connection is marked as form-encoded, like the
 * upload requests.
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

public class DownloadUrlRequest2 extends Request {
    protected String mFileId;
    protected String mType;

    /**
     * No null checks here; a null id or type reaches CloudCoder.encodeString only when the
     * parameters are built.
     */
    public DownloadUrlRequest2(String fileId, String type) {
        this.mFileId = fileId;
        this.mType = type;
    }

    protected String getBaseUrl() {
        return URL;
    }

    protected List<NameValuePair> getParams(String cToken)
            throws UnsupportedEncodingException, IllegalBlockSizeException, BadPaddingException {
        List<NameValuePair> params = Lists.newArrayList();
        params.add(new BasicNameValuePair("type", CloudCoder.encodeString(cToken, this.mType, "UTF-8")));
        params.add(new BasicNameValuePair("fileId", CloudCoder.encodeString(cToken, this.mFileId, "UTF-8")));
        return params;
    }

    protected String getHttpMethod() {
        return "GET";
    }

    /**
     * The form content type is set even though this request is a GET; the connection itself comes
     * from the parent Request.
     */
    protected HttpURLConnection getConn(String url,String cookie) {
        HttpURLConnection conn = super.getConn(url,cookie);
        if (conn != null) {
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        }
        return conn;
    }
}
