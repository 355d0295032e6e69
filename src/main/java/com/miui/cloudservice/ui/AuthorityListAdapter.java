/*
 * Shows sync authorities with their on/off state as rows of a title and a sliding switch, and
 * shows no rows until the list is expanded. The adapter keeps its own copy of the list, and
 * getView binds each visible row from that copy. When a row is first inflated, its container gets
 * a click listener that is given the adapter and the row holder. On every bind, the switch gets a
 * new listener that is given the adapter, the item, the holder and the position.
 */
package com.miui.cloudservice.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.miui.cloudservice.R;
import com.miui.cloudservice.cloudcontrol.AuthorityState;
import com.miui.cloudservice.util.AuthorityDisplayNameHelper;

import java.util.ArrayList;
import java.util.List;

import miuix.slidingwidget.widget.SlidingButton;

public class AuthorityListAdapter extends BaseAdapter {
    /**
     * Owned by the adapter: setItems copies into it and getItems hands out a new list, so no
     * outside list ever shares it.
     */
    private List<AuthorityState> items = new ArrayList<>();
    /**
     * Starts collapsed, and getCount reads it, so rows appear only after toggleExpanded, or after
     * setExpanded followed by a notify.
     */
    private boolean expanded = false;
    // Backs the collapsed state, so no rows are shown.
    private static final List<AuthorityState> emptyItems = new ArrayList<>();
    private Context context;

    public AuthorityListAdapter(Context context) {
        this.context = context;
    }

    interface OnAuthorityChangeListener {
        boolean onItemCheckChanged(AuthorityState item, boolean checked);

        void onDataChanged();
    }

    OnAuthorityChangeListener listener;

    public boolean isExpanded() {
        return expanded;
    }

    /**
     * Notifying makes the list ask getCount again, so with five items the count goes from 0 to 5
     * and back again.
     */
    public void toggleExpanded() {
        this.expanded = !this.expanded;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // When collapsed, the count comes from the shared empty list, whose size is 0, so getView
        // is not asked for any row.
        return expanded ? items.size() : emptyItems.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so the same id can name a different authority after setItems.
        return position;
    }

    static class ViewHolder {
        View container;
        TextView title;
        SlidingButton switchButton;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        // Only a fresh view is inflated and wired. A recycled view reuses the holder stored in its
        // tag and keeps the container listener it was given at inflation.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.provision_sync_item_layout, viewGroup, false);
            holder = new ViewHolder();
            holder.container = view.findViewById(R.id.authority_status_container);
            holder.container.setOnClickListener(new ExpandToggleClickListener(this, holder));
            holder.switchButton = (SlidingButton) view.findViewById(R.id.authority_status_sb);
            holder.title = (TextView) view.findViewById(R.id.authority_title);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        AuthorityState item = items.get(position);

        String authority = item.authority;

        String title = AuthorityDisplayNameHelper.getProviderLabel(context, authority);

        boolean enabled = item.enabled;

        holder.title.setText(title);
        // The old listener is cleared before setChecked, so rebinding a recycled row does not fire
        // the previous item's listener with a stale item and position.
        holder.switchButton.setOnCheckedChangeListener(null);
        holder.switchButton.setChecked(enabled);
        holder.switchButton.setOnCheckedChangeListener(new SyncItemCheckedListener(this, item, holder, position));

        return view;
    }

    /**
     * This does not call notifyDataSetChanged, so the new count shows only at the next notify,
     * such as one from setItems or toggleExpanded.
     */
    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public void setItems(List<AuthorityState> items) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    public List<AuthorityState> getItems() {
        return new ArrayList<>(this.items);
    }

    /**
     * Replaces the entry with a new AuthorityState that keeps the authority and takes the new
     * flag. It does not notify the list.
     */
    final void setItemChecked(int position, boolean checked) {
        AuthorityState newItem = new AuthorityState(items.get(position).authority, checked);
        items.set(position, newItem);
    }

    public void setListener(OnAuthorityChangeListener listener) {
        this.listener = listener;
    }

}
