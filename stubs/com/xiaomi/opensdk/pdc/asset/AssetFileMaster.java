// Stand-in for the open SDK's com.xiaomi.opensdk.pdc.asset.AssetFileMaster: uploads a file as an asset
// of a personal data cloud namespace and downloads a record's asset to a file (Base64 in the request).
package com.xiaomi.opensdk.pdc.asset;

import android.content.Context;

import com.xiaomi.micloudsdk.pdc.Pdc4SyncServerAdapter;
import com.xiaomi.opensdk.pdc.SyncException;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

public class AssetFileMaster {
    /** Told of the bytes moved; may be null. */
    public interface ProgressListener {
        void onProgress(long done, long total);
    }

    private static AssetFileMaster instance;

    public static synchronized AssetFileMaster getInstance(Context context) {
        if (instance == null) {
            instance = new AssetFileMaster();
        }
        return instance;
    }

    /** The new asset, or null when the server did not take it. */
    public AssetEntity upload(String type, Pdc4SyncServerAdapter server, File file,
            ProgressListener listener) throws IOException, SyncException {
        byte[] data = Files.readAllBytes(file.toPath());
        JSONObject answer = server.post("/asset", Pdc4SyncServerAdapter.params(
                "type", type, "data", Base64.getEncoder().encodeToString(data)));
        try {
            if (answer.getInt("code") != 0) {
                return null;
            }
            if (listener != null) {
                listener.onProgress(data.length, data.length);
            }
            return AssetEntity.fromJson(answer.getJSONObject("data"));
        } catch (JSONException e) {
            throw new SyncException("bad asset answer", e);
        }
    }

    public void download(String recordId, AssetEntity asset, Pdc4SyncServerAdapter server, File target,
            ProgressListener listener) throws IOException, SyncException {
        JSONObject answer = server.get("/asset", Pdc4SyncServerAdapter.params(
                "recordId", recordId, "assetID", asset.assetID));
        try {
            if (answer.getInt("code") != 0) {
                throw new SyncException("asset " + asset.assetID + " not found", null);
            }
            byte[] data = Base64.getDecoder().decode(answer.getJSONObject("data").getString("data"));
            Files.write(target.toPath(), data);
            if (listener != null) {
                listener.onProgress(data.length, data.length);
            }
        } catch (JSONException e) {
            throw new SyncException("bad asset answer", e);
        }
    }
}
