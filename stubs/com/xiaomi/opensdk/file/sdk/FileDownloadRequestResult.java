// Stand-in for the open SDK's com.xiaomi.opensdk.file.sdk.FileDownloadRequestResult: the file service's answer to a download request, as a map of its fields.
package com.xiaomi.opensdk.file.sdk;

import java.util.Map;

public class FileDownloadRequestResult {
    private final Map<String, Object> fields;

    public FileDownloadRequestResult(Map<String, Object> fields) {
        this.fields = fields;
    }

    public Object get(String name) {
        return fields.get(name);
    }
}
