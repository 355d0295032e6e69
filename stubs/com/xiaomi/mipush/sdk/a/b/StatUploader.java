// Stand-in for the MiPush SDK's internal stat uploader, StatUploader: deletes and uploads.
package com.xiaomi.mipush.sdk.a.b;

import android.content.Context;

public interface StatUploader {
    void delete(Context context);

    void upload(Context context);
}
