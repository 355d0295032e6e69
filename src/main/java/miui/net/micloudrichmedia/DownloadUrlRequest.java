/*
 * Supplies a GET request to a file-storage endpoint, sending a file id and a type as parameters
 * encoded with the given security token. It works by overriding hooks of Request for the HTTP
 * method, base URL, connection setup and parameter list.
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

class DownloadUrlRequest extends Request {
    protected String mFileId;
    protected String mType;

    public DownloadUrlRequest(String fileId, String type) {
        mFileId = fileId;
        mType = type;
    }

    @Override
    protected String getHttpMethod() {
        return "GET";
    }

    @Override
    protected String getBaseUrl() {
        // The %s placeholder makes this a format pattern, not a usable URL.
        return "http://fileapi.storage.example/mic/v1/file/user/%s/full";
    }

    @Override
    protected HttpURLConnection getConn(String url, String serviceToken) {
        HttpURLConnection conn = super.getConn(url, serviceToken);
        // The parent may return null, so the header is set only when a connection exists.
        if (conn != null) {
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        }
        return conn;
    }

    @Override
    protected List<NameValuePair> getParams(String securityToken) throws UnsupportedEncodingException,
            IllegalBlockSizeException, BadPaddingException {
        List<NameValuePair> params = Lists.newArrayList();

        // Each value is encoded with the security token; encoding failures propagate as the
        // declared exceptions.
        params.add(new BasicNameValuePair("type", CloudCoder.encodeString(securityToken, mType, "UTF-8")));
        params.add(new BasicNameValuePair("files", CloudCoder.encodeString(securityToken, mFileId, "UTF-8")));

        return params;
    }
}
