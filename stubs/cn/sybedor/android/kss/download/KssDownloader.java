// Stand-in for the KSS client SDK's downloader: writes the file a download description names
// (read as cn.sybedor.kss.appmaster.RequestDownloadParse reads it) block by block, telling the
// listener the total first and each block's size after it is on disk.
package cn.sybedor.android.kss.download;

import cn.sybedor.android.exception.KscException;
import cn.sybedor.android.http.IKscTransferListener;
import cn.sybedor.android.http.KscHttpTransmitter;
import cn.sybedor.kss.KssDownload;
import cn.sybedor.kss.appmaster.RequestDownloadParse;

import com.xiaomi.opensdk.file.sdk.FileDownloadRequestResult;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class KssDownloader {
    private final KscHttpTransmitter transmitter;

    public KssDownloader(KscHttpTransmitter transmitter) {
        this.transmitter = transmitter;
    }

    public void download(File target, boolean overwrite, IKscTransferListener listener, FileDownloadRequestResult info)
            throws KscException {
        RequestDownloadParse parse = new RequestDownloadParse();
        try {
            Object kss = info.get("kss");
            JSONObject json = new JSONObject();
            if (kss instanceof Map) {
                json.put("kss", new JSONObject((Map<?, ?>) kss));
            } else {
                json.put("file_size", info.get("file_size")).put("secure_key", info.get("secure_key"))
                        .put("blocks", JSONObject.wrap(info.get("blocks")));
            }
            parse.parseRequestDownloadInfo(json.toString());
        } catch (JSONException e) {
            throw new KscException("bad download description", e);
        }
        listener.setReceiveTotal(parse.getFileSize());
        long pos = overwrite || !target.exists() ? 0 : target.length();
        try (FileOutputStream out = new FileOutputStream(target, !overwrite)) {
            for (int idx = 0; idx < parse.getBlockCount(); idx++) {
                byte[] data = fetch(parse.getBlockInfos(idx));
                out.write(data);
                out.flush();
                pos += data.length;
                listener.setReceivePos(pos);
                listener.received(data.length);
            }
        } catch (IOException e) {
            throw new KscException("download failed", e);
        }
    }

    private byte[] fetch(KssDownload.BlockDownloadInfo block) throws IOException {
        IOException failure = new IOException("block has no url");
        String url;
        for (int position = 0; (url = block.getBlockDownload_FullURL(position)) != null; position++) {
            try {
                return transmitter.get(url);
            } catch (IOException e) {
                failure = e;
            }
        }
        throw failure;
    }
}
