/*
 * Converts a hybrid resource response into a platform one by copying its MIME type, encoding and
 * data stream.
 */
package miuix.internal.hybrid.webkit;

import android.webkit.WebResourceResponse;

import miuix.hybrid.HybridResourceResponse;

public class ResourceResponseWrapper extends WebResourceResponse {

    public ResourceResponseWrapper(HybridResourceResponse response) {
        super(response.getMimeType(), response.getEncoding(), response.getData());
    }
}
