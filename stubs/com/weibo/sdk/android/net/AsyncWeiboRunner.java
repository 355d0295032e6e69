// Stand-in for the old Weibo SDK's request runner: sends the request on a background thread, as a
// form, or as multipart when it carries a picture file ("pic"). The Weibo server can't be had: the
// request goes to the local server (SimpleRequest.toServerUrl, system property cloud.server).
package com.weibo.sdk.android.net;

import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.WeiboParameters;
import com.xiaomi.accountsdk.request.SimpleRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class AsyncWeiboRunner {
    public static void request(final String url, final WeiboParameters params, final String method, final RequestListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    listener.onComplete(openUrl(url, method, params));
                } catch (WeiboException e) {
                    listener.onError(e);
                }
            }
        }).start();
    }

    private static String openUrl(String url, String method, WeiboParameters params) throws WeiboException {
        try {
            URL target = SimpleRequest.toServerUrl(url);
            boolean post = "POST".equalsIgnoreCase(method);
            String form = encode(params, null);
            if (!post && form.length() > 0) {
                target = new URL(target + (target.getQuery() == null ? "?" : "&") + form);
            }
            HttpURLConnection conn = (HttpURLConnection) target.openConnection();
            conn.setRequestMethod(post ? "POST" : "GET");
            if (post) {
                conn.setDoOutput(true);
                int pic = indexOf(params, "pic");
                byte[] body;
                if (pic >= 0) {
                    String boundary = "----weibo" + System.currentTimeMillis();
                    conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
                    body = multipart(params, pic, boundary);
                } else {
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    body = form.getBytes(StandardCharsets.UTF_8);
                }
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(body);
                }
            }
            int code = conn.getResponseCode();
            InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
            String response = in == null ? "" : read(in);
            conn.disconnect();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new WeiboException(response);
            }
            return response;
        } catch (IOException e) {
            throw new WeiboException(e);
        }
    }

    private static int indexOf(WeiboParameters params, String key) {
        for (int i = 0; i < params.size(); i++) {
            if (key.equals(params.getKey(i))) {
                return i;
            }
        }
        return -1;
    }

    private static String encode(WeiboParameters params, String skip) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < params.size(); i++) {
            if (params.getKey(i).equals(skip) || params.getValue(i) == null) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(URLEncoder.encode(params.getKey(i), "UTF-8")).append('=')
                    .append(URLEncoder.encode(params.getValue(i), "UTF-8"));
        }
        return sb.toString();
    }

    private static byte[] multipart(WeiboParameters params, int pic, String boundary) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < params.size(); i++) {
            if (i == pic || params.getValue(i) == null) {
                continue;
            }
            out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + params.getKey(i) + "\"\r\n\r\n"
                    + params.getValue(i) + "\r\n").getBytes(StandardCharsets.UTF_8));
        }
        File file = new File(params.getValue(pic));
        out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"pic\"; filename=\"" + file.getName()
                + "\"\r\nContent-Type: image/jpeg\r\n\r\n").getBytes(StandardCharsets.UTF_8));
        out.write(Files.readAllBytes(file.toPath()));
        out.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
        return out.toByteArray();
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toString("UTF-8");
    }
}
