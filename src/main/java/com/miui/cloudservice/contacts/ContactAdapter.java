/*
 * Binds each picker row's name, number and checkbox from the cursor, and checks the box when the
 * row's _id is in the shared selection set. select and deselect change that set and redraw the
 * list. A tap on an unchecked row sends the listener a map of id, name and number; tapping a
 * checked row does nothing.
 */
package com.miui.cloudservice.contacts;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.miui.cloudservice.R;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * The phone numbers of the contact picker (rows of ContactPickerFragment's projection: _id,
 * display_name, photo_uri, data1 ...), each checked while it is selected; tapping an unchecked one
 * hands it to the listener.
 */
public class ContactAdapter extends CursorAdapter {
    interface OnContactSelectedListener {
        void onContactSelected(Map<String, String> selected);
    }

    /**
     * The set is the caller's own and is not copied, so the caller and the adapter see the same
     * selection.
     */
    private final Set<Long> selectedIds;
    private OnContactSelectedListener listener;

    public ContactAdapter(Context context, Cursor cursor, Set<Long> selectedIds) {
        super(context, cursor, 0);
        this.selectedIds = selectedIds;
    }

    public void setOnContactSelectedListener(OnContactSelectedListener listener) {
        this.listener = listener;
    }

    public void select(long id) {
        selectedIds.add(id);
        // Redrawing rebinds the visible rows so their checkboxes follow the set.
        notifyDataSetChanged();
    }

    public void deselect(long id) {
        selectedIds.remove(id);
        notifyDataSetChanged();
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.item_contact_picker, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // The values are read while binding because the cursor moves on to other rows; the click
        // lambda keeps this row's copies. getColumnIndexOrThrow throws if the cursor lacks a
        // column.
        final long id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
        final String name = cursor.getString(cursor.getColumnIndexOrThrow("display_name"));
        final String number = cursor.getString(cursor.getColumnIndexOrThrow("data1"));
        ((TextView) view.findViewById(R.id.contact_name)).setText(name);
        ((TextView) view.findViewById(R.id.contact_number)).setText(number);
        ((CheckBox) view.findViewById(R.id.contact_check)).setChecked(selectedIds.contains(id));
        view.setOnClickListener(v -> {
            // The map's id is the decimal text of the row's _id, for example "42"; with no
            // listener set, taps are ignored.
            if (!selectedIds.contains(id) && listener != null) {
                Map<String, String> selected = new HashMap<String, String>();
                selected.put("id", String.valueOf(id));
                selected.put("name", name);
                selected.put("number", number);
                listener.onContactSelected(selected);
            }
        });
    }
}
