// Stand-in for the maker's rich-media upload result miui.net.micloudrichmedia.UploadResult: the id
// the server stores the file under (null when the server does not know the file yet).
package miui.net.micloudrichmedia;

import org.json.JSONObject;

public class UploadResult {
    public final String fileId;

    private UploadResult(String fileId) {
        this.fileId = fileId;
    }

    static UploadResult fromJson(JSONObject data) {
        return new UploadResult(data == null ? null : data.optString("fileId", null));
    }

    @Override
    public String toString() {
        return "UploadResult{fileId=" + fileId + "}";
    }
}
