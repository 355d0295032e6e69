/*
 * Downloads a file over HTTP and returns its bytes only when their SHA-1 digest matches the
 * expected one. Bytes left from an earlier attempt can be resumed, and the body can be decrypted
 * with a key given as hex. download does all the work: it opens the connection through the
 * inherited getConn with getBaseUrl and loads earlier bytes, keyed by the SHA-1, from the
 * inherited cache. In its finally block it writes any bytes still buffered back to that cache. On
 * a digest mismatch it calls itself again, and the mRetryTimes counter on the instance limits how
 * often.
 */
package miui.net.micloudrichmedia;

import android.content.Context;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.CipherInputStream;
import javax.crypto.IllegalBlockSizeException;

import com.xiaomi.accountsdk.utils.CloudCoder;
import com.xiaomi.accountsdk.account.data.ExtendedAuthToken;
import miui.net.exception.CloudServiceFailureException;
import miui.net.exception.MiCloudServerException;

import org.apache.commons.codec.DecoderException;
import org.apache.commons.codec.binary.Hex;
import org.apache.http.NameValuePair;

public class MfsDownloadRequest extends Request {

    private String mBaseUrl;
    /**
     * Hex-encoded key; when null the body is read as is, without a cipher.
     */
    private String mCkey;
    /**
     * Expected digest of the whole body, also used as the key for cached partial data.
     */
    private String mFileSha1;
    /**
     * Counts digest retries on this instance; it is never reset, so a later call gets fewer
     * retries.
     */
    private int mRetryTimes;

    public MfsDownloadRequest(String baseUrl, String ckey, String fileSha1) {
        // Only the URL and digest are required; the key may be empty or null.
        if (TextUtils.isEmpty(baseUrl) || TextUtils.isEmpty(fileSha1)) {
            throw new IllegalArgumentException("The download requset parameters should not be null");
        }
        this.mBaseUrl = baseUrl;
        this.mCkey = ckey;
        this.mFileSha1 = fileSha1;
        this.mRetryTimes = 0;
    }

    @Override
    public List<NameValuePair> getParamsWithSignature(String cToken, String userId)
            throws UnsupportedEncodingException, IllegalBlockSizeException, BadPaddingException {
        return null;
    }

    @Override
    protected List<NameValuePair> getParams(String cToken)
            throws UnsupportedEncodingException, IllegalBlockSizeException, BadPaddingException {
        return null;
    }

    public byte[] download(Context context, String userId, ExtendedAuthToken authToken, String cookie)
            throws IllegalBlockSizeException, BadPaddingException, IOException,
            CloudServiceFailureException, DecoderException, MiCloudServerException {
        byte[] buff;
        int len;
        HttpURLConnection conn = null;
        InputStream is = null;
        ByteArrayOutputStream os = null;
        try {
            conn = getConn(getBaseUrl(), cookie);
            os = getTemporaryDownloadData(context, this.mFileSha1);
            // For example, 5000 cached bytes produce the header "bytes=5000-".
            if (os != null) {
                // Resume from the partially downloaded data
                conn.addRequestProperty("RANGE",
                        String.format("bytes=%d-", Integer.valueOf(os.size())));
            } else {
                os = new ByteArrayOutputStream();
            }
            conn.connect();
            int code = conn.getResponseCode();
            // A 206 is accepted only when cached bytes exist to append to; with an empty buffer it
            // falls to the error branches.
            if (code == 200 || (os.size() > 0 && code == 206)) {
                if (code == 200) {
                    // Full body returned, discard any partially downloaded data
                    os.reset();
                }
                if (this.mCkey != null) {
                    is = new CipherInputStream(conn.getInputStream(),
                            CloudCoder.newRC4Cipher(Hex.decodeHex(this.mCkey.toCharArray()), 2));
                } else {
                    is = conn.getInputStream();
                }
                buff = new byte[1024];
                // If read throws here, the bytes read so far stay in os and the finally block
                // saves them for the next resume.
                while (true) {
                    len = is.read(buff);
                    if (len == -1) {
                        break;
                    }
                    os.write(buff, 0, len);
                }
                buff = os.toByteArray();
                // After a full read the buffer is emptied, so nothing is cached; a mismatched body
                // is dropped and the retry starts from nothing.
                os.reset();
                if (TextUtils.equals(CloudCoder.getDataSha1Digest(buff), this.mFileSha1)) {
                    return buff;
                } else if (this.mRetryTimes >= 3) {
                    throw new CloudServiceFailureException("The download data sha1 is not consistant with server sha1");
                } else {
                    this.mRetryTimes++;
                    BrivaTorRichMediaManager.log(String.format("download:Retry %s time to download file because of mismatch sha1", Integer.valueOf(this.mRetryTimes)));
                    buff = download(context, userId, authToken, cookie);
                    return buff;
                }
            } else if (MiCloudServerException.isBrivaTorServerException(code)) {
                throw new MiCloudServerException(code);
            } else {
                BrivaTorRichMediaManager.log(String.format("download:The responsed message is %s, code is %d",
                        conn.getResponseMessage(), Integer.valueOf(code)));
                throw new CloudServiceFailureException(conn.getResponseMessage());
            }
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // When the response code was rejected, os still holds the cached bytes, so they are
            // saved back unchanged.
            if (os != null) {
                try {
                    if (os.size() > 0) {
                        saveTemporaryDownloadedData(context, os, this.mFileSha1);
                    }
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    protected String getHttpMethod() {
        return "GET";
    }

    protected String getBaseUrl() {
        return this.mBaseUrl;
    }
}
