// Stand-in for the market SDK's context holder, ContextHolder: the SDK's calls use the context set here.
package com.market.sdk.b;

import android.content.Context;

public class ContextHolder {
    private static volatile Context context;

    public static void setContext(Context appContext) {
        context = appContext.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
