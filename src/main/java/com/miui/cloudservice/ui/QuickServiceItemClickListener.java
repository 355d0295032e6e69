/*
 * Opens a web page for a tapped quick-service grid item. The clicked position indexes
 * DeviceActivationFragment.quickServiceItems, and the item's type picks the URL, which is launched
 * with an ACTION_VIEW intent.
 */
package com.miui.cloudservice.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

class QuickServiceItemClickListener implements AdapterView.OnItemClickListener {
    final /* synthetic */ DeviceActivationFragment this$0;

    QuickServiceItemClickListener(DeviceActivationFragment deviceActivationFragment) {
        this.this$0 = deviceActivationFragment;
    }

    @Override // android.widget.AdapterView.OnItemClickListener
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long j) {
        String str;
        // Positions line up only because the same list was handed to the grid's adapter, and types
        // 0 to 3 are the ones added in initQuickService.
        int type = this.this$0.quickServiceItems.get(i).type;
        if (type == 0) {
            // On API 31 and higher the link goes straight to the shop page. Below that, the target
            // URL is Base64-encoded with flag 0 (DEFAULT) and placed in the redirect URL's url
            // parameter.
            if (Build.VERSION.SDK_INT >= 31) {
                str = "http://shop.example/p?pid=125&root=com.xiaomi.shop.plugin.myservice.AfterSalesOrderListFragment&source=cloudservice&fallback=http://shop.example/aftersale/list&source=cloudservice";
            } else {
                str = String.format("http://redirect.example/d?url=%s", android.util.Base64.encodeToString("http://shop.example/sdk?pid=125&root=com.xiaomi.shop.plugin.myservice.AfterSalesOrderListFragment&source=cloudservice".getBytes(), 0));
            }
        } else if (type == 1) {
            str = "https://shop.example/aftersale/policy";
        } else if (type == 2) {
            str = "https://shop.example/aftersale/maintenanceprice";
        } else {
            str = type != 3 ? null : "https://shop.example/aftersale/security";
        }
        // An unknown type leaves str null, and TextUtils.isEmpty returns true for null, so nothing
        // is launched.
        if (!TextUtils.isEmpty(str)) {
            Intent intent = new Intent("android.intent.action.VIEW");
            intent.setData(Uri.parse(str));
            this.this$0.startActivity(intent);
        }
    }
}
