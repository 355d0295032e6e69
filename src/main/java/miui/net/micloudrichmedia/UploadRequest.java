/*
 * Shared base for upload requests: it requires a non-null entity and sets up each connection as an
 * uncached POST with request and response bodies.
 */
package miui.net.micloudrichmedia;

import java.net.HttpURLConnection;

abstract class UploadRequest extends Request {
    protected UploadEntity mFile;

    UploadRequest(UploadEntity file) {
        if (null == file) {
            throw new IllegalArgumentException("The file should not be null");
        }
        this.mFile = file;
    }

    protected String getHttpMethod() {
        return "POST";
    }

    protected HttpURLConnection getConn(String url,String cookie) {
        HttpURLConnection conn = super.getConn(url,cookie);
        if (null != conn) {
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            // Redirects are not followed, so a 3xx reply reaches the caller's status handling.
            conn.setInstanceFollowRedirects(false);
        }
        return conn;
    }
}
