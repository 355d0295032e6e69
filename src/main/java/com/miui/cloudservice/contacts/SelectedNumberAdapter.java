/*
 * ArrayAdapter over the chosen number maps; each grid cell shows the map's "name" and "number"
 * with a delete icon. getView reuses cells through a ViewHolder tag and binds a new
 * SelectedItemClickListener on every bind, so a recycled cell deletes the map it now shows. That
 * listener reads onItemRemovedListener, which the fragment sets. addItem and removeItem change the
 * backing list through ArrayAdapter, which also refreshes the grid.
 */
package com.miui.cloudservice.contacts;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.miui.cloudservice.R;

import java.util.List;
import java.util.Map;

public class SelectedNumberAdapter extends ArrayAdapter<Map<String, String>> {
    private Context context;
    OnItemRemovedListener onItemRemovedListener;

    interface OnItemRemovedListener {
        void onItemRemoved(Map<String, String> map);
    }

    public SelectedNumberAdapter(Context context, List<Map<String, String>> objects) {
        super(context, R.layout.item_selected_number, objects);
        this.context = context;
    }

    /**
     * ArrayAdapter.remove matches by equals, so the first map with equal contents is removed.
     */
    public void removeItem(Map<String, String> map) {
        remove(map);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Inflates and tags a holder only when there is no recycled view to reuse.
        if (convertView == null) {
            convertView = LayoutInflater.from(this.context).inflate(R.layout.item_selected_number, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Map item = (Map) getItem(position);
        holder.nameView.setText((CharSequence) item.get("name"));
        holder.numberView.setText((CharSequence) item.get("number"));
        holder.deleteView.setOnClickListener(new SelectedItemClickListener(this, item));
        return convertView;
    }

    public void setOnItemRemovedListener(OnItemRemovedListener listener) {
        this.onItemRemovedListener = listener;
    }

    public void addItem(Map<String, String> map) {
        add(map);
    }

    class ViewHolder {
        TextView nameView;
        TextView numberView;
        ImageView deleteView;

        ViewHolder(View view) {
            nameView = (TextView) view.findViewById(R.id.selected_name);
            numberView = (TextView) view.findViewById(R.id.selected_number);
            deleteView = (ImageView) view.findViewById(R.id.selected_delete);
        }
    }
}
