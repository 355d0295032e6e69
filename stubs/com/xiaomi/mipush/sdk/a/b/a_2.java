// Stand-in for the MiPush SDK's internal configuration writer (obfuscated).
package com.xiaomi.mipush.sdk.a.b;

import android.content.Context;

public interface a_2 {
    void a(Context context, String request, String configurePath);

    void b(Context context, String request, String configurePath);
}
