// Stand-in for the KSS download SDK's reader of a download description, the JSON the cloud server
// gives (at the top or under "kss"):
//   {"file_size": 1234, "secure_key": "...", "blocks": [{"urls": ["http://.../b0", ...]}, ...]}
// Blocks are fetched in order; each block's urls are tried in turn.
package cn.sybedor.kss.appmaster;

import cn.sybedor.kss.KssDownload;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestDownloadParse implements KssDownload.RequestDownloadInfo {
    private int fileSize = -1;
    private String secureKey;
    private String[][] blockUrls = new String[0][];

    public void parseRequestDownloadInfo(String json) throws JSONException {
        JSONObject root = new JSONObject(json);
        JSONObject info = root.optJSONObject("kss");
        if (info == null) {
            info = root;
        }
        fileSize = info.optInt("file_size", -1);
        secureKey = info.optString("secure_key", null);
        JSONArray blocks = info.getJSONArray("blocks");
        blockUrls = new String[blocks.length()][];
        for (int i = 0; i < blocks.length(); i++) {
            JSONArray urls = blocks.getJSONObject(i).getJSONArray("urls");
            blockUrls[i] = new String[urls.length()];
            for (int j = 0; j < urls.length(); j++) {
                blockUrls[i][j] = urls.getString(j);
            }
        }
    }

    @Override
    public int getFileSize() {
        return fileSize;
    }

    @Override
    public String getSecureKey() {
        return secureKey;
    }

    @Override
    public int getBlockCount() {
        return blockUrls.length;
    }

    @Override
    public KssDownload.BlockDownloadInfo getBlockInfos(final int idx) {
        return new KssDownload.BlockDownloadInfo() {
            @Override
            public String getBlockDownload_FullURL(int position) {
                return position < blockUrls[idx].length ? blockUrls[idx][position] : null;
            }
        };
    }
}
