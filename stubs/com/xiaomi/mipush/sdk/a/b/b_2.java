// Stand-in for the MiPush SDK's internal stat uploader (obfuscated): deletes (a) and uploads (b).
package com.xiaomi.mipush.sdk.a.b;

import android.content.Context;

public interface b_2 {
    void a(Context context);

    void b(Context context);
}
