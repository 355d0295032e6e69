// Stand-in for the maker's miuix.hybrid.HybridResourceResponse: a response a HybridViewClient gives in place of a page request.
package miuix.hybrid;

import java.io.InputStream;

public class HybridResourceResponse {
    private final String mimeType;
    private final String encoding;
    private final InputStream data;

    public HybridResourceResponse(String mimeType, String encoding, InputStream data) {
        this.mimeType = mimeType;
        this.encoding = encoding;
        this.data = data;
    }

    public String getMimeType() {
        return mimeType;
    }

    public String getEncoding() {
        return encoding;
    }

    public InputStream getData() {
        return data;
    }
}
