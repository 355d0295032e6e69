// Stand-in for the MiPush SDK's internal stat-record writer (obfuscated).
package com.xiaomi.mipush.sdk.a.a;

import android.content.Context;

import com.xiaomi.mipush.sdk.a.a.a.e_2;

public class f_2 {
    public static e_2.a_2 a(Context context, String path, d.g.m.a.e_2 record) {
        return new e_2.a_2() {
            @Override
            public void run() {
                a_2.insert(context, path, record.toString());
            }
        };
    }
}
