// Stand-in for the market SDK's store API, MarketApi: opens a store link (market://...) in the
// app store.
package com.market.sdk;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.market.sdk.utils.Logger;

public class MarketApi {
    public void openStoreLink(String uri) {
        Context context = com.market.sdk.b.ContextHolder.getContext();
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
