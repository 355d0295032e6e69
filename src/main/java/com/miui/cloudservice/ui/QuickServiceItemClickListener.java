/*
 * Opens a web page for a tapped quick-service cell. The tapped position finds the item in the
 * fragment's list, the item's type picks a fixed address, and the fragment starts a VIEW intent.
 */
package com.miui.cloudservice.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

class QuickServiceItemClickListener implements AdapterView.OnItemClickListener {
    final DeviceActivationFragment fragment;

    QuickServiceItemClickListener(DeviceActivationFragment deviceActivationFragment) {
        this.fragment = deviceActivationFragment;
    }

    @Override // android.widget.AdapterView.OnItemClickListener
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        String url;
        // The position indexes quickServiceItems directly, so the grid order must match the list
        // order that initQuickService builds.
        int type = this.fragment.quickServiceItems.get(position).type;
        if (type == 0) {
            // Type 0 uses a direct address on Android 12 (API 31) and later. Earlier versions
            // Base64-encode another address and place it in a redirect query.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                url = "http://shop.example/p?pid=125&root=com.xiaomi.shop.plugin.myservice.AfterSalesOrderListFragment&source=cloudservice&fallback=http://shop.example/aftersale/list&source=cloudservice";
            } else {
                url = String.format("http://redirect.example/d?url=%s", android.util.Base64.encodeToString("http://shop.example/sdk?pid=125&root=com.xiaomi.shop.plugin.myservice.AfterSalesOrderListFragment&source=cloudservice".getBytes(), android.util.Base64.DEFAULT));
            }
        } else if (type == 1) {
            url = "https://shop.example/aftersale/policy";
        } else if (type == 2) {
            url = "https://shop.example/aftersale/maintenanceprice";
        } else {
            // Any type other than 0 to 3 leaves url null, and the empty check below then starts
            // nothing.
            url = type != 3 ? null : "https://shop.example/aftersale/security";
        }
        if (!TextUtils.isEmpty(url)) {
            Intent intent = new Intent("android.intent.action.VIEW");
            intent.setData(Uri.parse(url));
            // The intent is started through the fragment, so the fragment must be attached when
            // the tap arrives.
            this.fragment.startActivity(intent);
        }
    }
}
