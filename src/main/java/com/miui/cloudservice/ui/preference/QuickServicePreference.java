/*
 * A full-width row with no divider that holds a grid of four service shortcuts. Each bind takes
 * the grid from the layout and calls buildGrid. buildGrid creates the item list and adapter on
 * first use and attaches them and a click listener to whichever grid is bound. A click maps the
 * item's type to a web address and opens it with a VIEW intent. Only types 0 to 3 have addresses.
 */
package com.miui.cloudservice.ui.preference;

import com.miui.cloudservice.R;

import components.QuickServiceAdapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import com.miui.cloudservice.ui.ExpandedGridView;

import codec.Base64Encoder;

import widget.ItemCallback;

import java.util.ArrayList;
import java.util.List;

import model.QuickServiceItem;

public class QuickServicePreference extends Preference implements ItemCallback {
    private QuickServiceAdapter adapter;
    private Context context;
    private ExpandedGridView gridView;
    /**
     * The adapter is given this same list, so a grid position indexes straight into it in the
     * click handler.
     */
    private List entries = new ArrayList();
    private boolean initialized = false;

    public QuickServicePreference(Context context) {
        super(context);
        this.context = context;
        setLayoutResource(R.layout.preference_quick_service);
    }

    public QuickServicePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setLayoutResource(R.layout.preference_quick_service);
    }

    private void buildGrid() {
        // Binding can happen many times, but the guard fills the items and builds the adapter only
        // once. Each bound grid gets the adapter and the listener.
        if (!this.initialized) {
            this.initialized = true;
            // The first constructor argument is the type the click switch reads: 0 orders, 1
            // policy, 2 price, 3 security.
            this.entries.add(new QuickServiceItem(0, R.drawable.icon_orders, R.string.order_title));
            this.entries.add(new QuickServiceItem(1, R.drawable.icon_policy, R.string.policy_title));
            this.entries.add(new QuickServiceItem(2, R.drawable.icon_price, R.string.price_title));
            this.entries.add(new QuickServiceItem(3, R.drawable.icon_security, R.string.security_title));
            this.adapter = new QuickServiceAdapter(this.context);
            this.adapter.setItems(this.entries);
        }
        this.gridView.setAdapter(this.adapter);
        this.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String url;
                switch (((QuickServiceItem) QuickServicePreference.this.entries.get(position)).type) {
                    case 0:
                        // Before Android 12 the order list is opened through the redirect link
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                            // The target address is encoded with Base64Encoder and put in place of
                            // %s in the redirect link.
                            url = String.format("http://link.example/d?url=%s", new Object[]{Base64Encoder.encode("http://store.example/sdk?pid=125&root=com.xiaomi.shop.plugin.myservice.AfterSalesOrderListFragment&source=cloudservice".getBytes(), 0)});
                            break;
                        } else {
                            url = "http://store.example/p?pid=125&root=com.xiaomi.shop.plugin.myservice.AfterSalesOrderListFragment&source=cloudservice&fallback=http://store.example/aftersale/list&source=cloudservice";
                            break;
                        }
                    case 1:
                        url = "https://store.example/aftersale/policy";
                        break;
                    case 2:
                        url = "https://store.example/aftersale/maintenanceprice";
                        break;
                    case 3:
                        url = "https://store.example/aftersale/security";
                        break;
                    // An unknown type leaves url null, and the isEmpty check below then skips
                    // launching anything.
                    default:
                        url = null;
                        break;
                }
                if (!TextUtils.isEmpty(url)) {
                    // The intent carries only the parsed address and is started from the context
                    // given to the constructor.
                    Intent intent = new Intent("android.intent.action.VIEW");
                    intent.setData(Uri.parse(url));
                    QuickServicePreference.this.context.startActivity(intent);
                }
            }
        });
    }

    @Override
    public boolean hasDivider() {
        return false;
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        // The grid reference is replaced on each bind; buildGrid then attaches the cached adapter
        // and a new listener to it.
        this.gridView = (ExpandedGridView) holder.findViewById(R.id.service_grid);
        buildGrid();
    }

    @Override
    public boolean isFullWidth() {
        return true;
    }
}
