// Stand-in for the KSS download SDK's network helpers. The servers can't be had: every URL goes to
// the local cloud server (SimpleRequest.toServerUrl, system property cloud.server). Parameters of
// secure requests are encrypted and signed with the account's security key, and answers decrypted
// with it, as the account SDK's SecureRequest does (CloudCoder).
package cn.sybedor.kss.utils;

import android.accounts.Account;

import com.xiaomi.accountsdk.account.data.ExtendedAuthToken;
import com.xiaomi.accountsdk.request.SimpleRequest;
import com.xiaomi.accountsdk.utils.CloudCoder;

import java.io.IOException;
import java.net.URI;
import java.net.URLEncoder;
import java.security.GeneralSecurityException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

import miui.net.exception.MiCloudServerException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicHeader;

public class NetworkUtils {
    public enum HttpMethod {
        GET, POST
    }

    private static final OkHttpClient CLIENT = new OkHttpClient();

    public static OkHttpClient getHttpClient() {
        return CLIENT;
    }

    public static String encodeData(String security, String data) throws IllegalBlockSizeException {
        try {
            return CloudCoder.encrypt(security, data);
        } catch (GeneralSecurityException e) {
            throw new IllegalBlockSizeException(e.toString());
        }
    }

    public static String getSignature(HttpMethod method, String url, List<NameValuePair> params, String security) {
        Map<String, String> map = new HashMap<>();
        for (NameValuePair p : params) {
            map.put(p.getName(), p.getValue());
        }
        String path = URI.create(url).getRawPath();
        return CloudCoder.generateSignature(method.name(), path == null || path.isEmpty() ? "/" : path, map, security);
    }

    public static String appendUrl(String url, List<NameValuePair> params) throws IOException {
        StringBuilder sb = new StringBuilder(url);
        char sep = url.contains("?") ? '&' : '?';
        for (NameValuePair p : params) {
            sb.append(sep).append(URLEncoder.encode(p.getName(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(p.getValue(), "UTF-8"));
            sep = '&';
        }
        return sb.toString();
    }

    public static Header getCookies(Account account, ExtendedAuthToken token) {
        return new BasicHeader("Cookie", "userId=" + account.name + "; serviceToken=" + token.authToken);
    }

    public static String httpGetRequestWithDecodeData(String url, Header cookies, String security)
            throws IOException, MiCloudServerException, BadPaddingException {
        Request.Builder request = new Request.Builder().url(SimpleRequest.toServerUrl(url));
        if (cookies != null) {
            request.header(cookies.getName(), cookies.getValue());
        }
        try (Response response = CLIENT.newCall(request.build()).execute()) {
            if (response.code() != 200) {
                throw new MiCloudServerException(response.code());
            }
            return CloudCoder.decrypt(security, response.body().string());
        } catch (GeneralSecurityException e) {
            throw new BadPaddingException(e.toString());
        }
    }

    /** POSTs the form (an Apache HttpEntity) with the cookies; the answer is decrypted with security. */
    public static String httpPostRequestWithDecodeData(String url, HttpEntity entity, Header cookies, String security)
            throws IOException, MiCloudServerException, BadPaddingException {
        java.io.ByteArrayOutputStream body = new java.io.ByteArrayOutputStream();
        entity.writeTo(body);
        Request.Builder request = new Request.Builder().url(SimpleRequest.toServerUrl(url))
                .post(okhttp3.RequestBody.create(okhttp3.MediaType.parse(entity.getContentType().getValue()), body.toByteArray()));
        if (cookies != null) {
            request.header(cookies.getName(), cookies.getValue());
        }
        try (Response response = CLIENT.newCall(request.build()).execute()) {
            if (response.code() != 200) {
                throw new MiCloudServerException(response.code());
            }
            return CloudCoder.decrypt(security, response.body().string());
        } catch (GeneralSecurityException e) {
            throw new BadPaddingException(e.toString());
        }
    }

    // The bytes at url; an answer other than 200 is an IOException
    public static byte[] download(OkHttpClient client, String url, String userAgent) throws IOException {
        Request.Builder request = new Request.Builder().url(SimpleRequest.toServerUrl(url));
        if (userAgent != null) {
            request.header("User-Agent", userAgent);
        }
        try (Response response = client.newCall(request.build()).execute()) {
            if (response.code() != 200) {
                throw new IOException("HTTP " + response.code() + " for " + url);
            }
            return response.body().bytes();
        }
    }
}
