// Stand-in for the market SDK's store API (obfuscated): opens a store link (market://...) in the
// app store.
package com.market.sdk;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.market.sdk.utils.Logger;

public class e_2 {
    public void a(String uri) {
        Context context = com.market.sdk.b.a_2.b();
        if (context == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Logger.error("MarketApi", "no app store", e);
        }
    }
}
