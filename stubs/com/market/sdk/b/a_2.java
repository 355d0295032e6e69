// Stand-in for the market SDK's context holder (obfuscated): the SDK's calls use the context set here.
package com.market.sdk.b;

import android.content.Context;

public class a_2 {
    private static volatile Context context;

    public static void a(Context appContext) {
        context = appContext.getApplicationContext();
    }

    public static Context b() {
        return context;
    }
}
