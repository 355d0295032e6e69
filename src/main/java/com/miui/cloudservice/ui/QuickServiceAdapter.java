/*
 * A list adapter that shows quick-service items as an icon plus a title. `setItems` copies the
 * given list into the adapter's own list and refreshes the view. `getView` reuses recycled rows
 * through a view holder stored in the row's tag. Every bind attaches a touch animation to the row.
 */
package com.miui.cloudservice.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miui.cloudservice.R;
import com.miui.cloudservice.sharing.QuickServiceItem;

import java.util.ArrayList;
import java.util.List;

public class QuickServiceAdapter extends BaseAdapter {
    private Context context;
    /**
     * Owned by the adapter and never replaced. Changes to the list passed to `setItems` after the
     * call do not show up here.
     */
    private List<QuickServiceItem> items = new ArrayList<>();

    public QuickServiceAdapter(Context context) {
        this.context = context;
    }

    /**
     * Clears before copying, so a call fully replaces the contents. A null argument throws, and
     * the list is already empty by then.
     */
    public void setItems(List<QuickServiceItem> items) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    /**
     * The id is just the position, so ids do not stay stable when the list changes.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Inflated with a null parent, so layout parameters from the item's root are not
            // applied against the grid or list.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_quick_service, null);
            holder = new ViewHolder();
            holder.itemLayout = convertView.findViewById(R.id.item);
            holder.icon = convertView.findViewById(R.id.icon);
            holder.title = convertView.findViewById(R.id.title);
            convertView.setTag(holder);
        } else {
            // Recycled rows always carry the holder set above, because every row this adapter
            // creates gets one.
            holder = (ViewHolder) convertView.getTag();
        }

        QuickServiceItem item = items.get(position);
        holder.icon.setImageResource(item.iconResId);
        holder.title.setText(item.title);

        // Scales the icon in response to touches on the whole row. It is re-attached on each bind,
        // including for recycled rows.
        miuix.animation.Folme.useAt(new View[] {holder.icon}).touch().handleTouchOf(holder.itemLayout, new miuix.animation.base.AnimConfig[0]);

        return convertView;
    }

    private static class ViewHolder {
        LinearLayout itemLayout;
        ImageView icon;
        TextView title;
    }

}
