// Stand-in for the MiPush SDK's internal configuration writer, ConfigWriter.
package com.xiaomi.mipush.sdk.a.b;

import android.content.Context;

public interface ConfigWriter {
    void a(Context context, String request, String configurePath);

    void b(Context context, String request, String configurePath);
}
