// Stand-in for the KSS download SDK's block downloader: fetches each block of a download
// description (trying its urls in turn) and hands the bytes to the transfer control; a file whose
// size differs from the description is DataCorrupted. Requests go to the local cloud server (see
// NetworkUtils).
package cn.sybedor.kss.implement;

import cn.sybedor.kss.KssDef;
import cn.sybedor.kss.KssDownload;
import cn.sybedor.kss.utils.NetworkUtils;

import java.io.IOException;
import java.io.InterruptedIOException;

import okhttp3.OkHttpClient;

public class HttpClientDownload {
    private final OkHttpClient client;
    private KssDownload.RequestDownloadInfo info;
    private KssDef.OnUpDownload listener;
    private volatile boolean terminated;

    public HttpClientDownload(OkHttpClient client, HttpClientProxyHelper proxyHelper) {
        this.client = client;
    }

    public void init(KssDownload.RequestDownloadInfo info, KssDef.OnUpDownload listener, KssDef.NetState netState) {
        this.info = info;
        this.listener = listener;
    }

    public KssDef.KssAPIResult download(KssDownload.DownloadTransControl control) throws IOException {
        long done = 0;
        for (int idx = 0; idx < info.getBlockCount(); idx++) {
            if (terminated) {
                control.setEndState(KssDownload.DownloadTransControl.EndState.Interrupt);
                return KssDef.KssAPIResult.Cancel;
            }
            byte[] data = null;
            IOException failure = null;
            KssDownload.BlockDownloadInfo block = info.getBlockInfos(idx);
            String url;
            for (int position = 0; data == null && (url = block.getBlockDownload_FullURL(position)) != null; position++) {
                try {
                    data = NetworkUtils.download(client, url, null);
                } catch (IOException e) {
                    failure = e;
                }
            }
            if (data == null) {
                control.setEndState(KssDownload.DownloadTransControl.EndState.Interrupt);
                return failure instanceof InterruptedIOException ? KssDef.KssAPIResult.NetTimeout : KssDef.KssAPIResult.Error;
            }
            control.addData(data, data.length);
            done += data.length;
            if (listener != null) {
                listener.onProgress(done, info.getFileSize());
            }
        }
        if (info.getFileSize() >= 0 && done != info.getFileSize()) {
            control.setEndState(KssDownload.DownloadTransControl.EndState.DataCorrupted);
            return KssDef.KssAPIResult.DataCorrupted;
        }
        control.setEndState(KssDownload.DownloadTransControl.EndState.Completed);
        return KssDef.KssAPIResult.OK;
    }

    public void terminal() {
        terminated = true;
    }
}
