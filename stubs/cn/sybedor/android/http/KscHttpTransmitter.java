// Stand-in for the KSS client SDK's HTTP transmitter: the client and the user agents it sends (by
// request type; the one set last is used).
package cn.sybedor.android.http;

import android.content.Context;

import cn.sybedor.kss.utils.NetworkUtils;

import java.io.IOException;

public class KscHttpTransmitter {
    private final Context context;
    private String userAgent;

    public KscHttpTransmitter(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setUserAgent(int type, String agent) {
        userAgent = agent;
    }

    public byte[] get(String url) throws IOException {
        return NetworkUtils.download(NetworkUtils.getHttpClient(), url, userAgent);
    }
}
