/*
 * Cursor adapter for contact search results that binds each row's display name and phone number
 * and highlights the first occurrence of the current keyword in both. Each row keeps its views in
 * a holder stored as the view tag, created in newView and reused in bindView. Tapping a row passes
 * the unmodified phone string to the listener set through setPhoneClickListener.
 */
package com.miui.cloudservice.ui.sharesdk;

import android.content.Context;
import android.database.Cursor;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.miui.cloudservice.R;

public class ContactSearchAdapter extends CursorAdapter {
    private String keyword;
    private Context context;
    /**
     * Read at click time by PhoneClickListener, so it may be set after rows are bound.
     */
    OnPhoneClickListener listener;

    private static class SearchResultViewHolder {
        public View itemView;
        public TextView nicknameView;
        public TextView numberView;

        public SearchResultViewHolder(View view) {
            itemView = view;
            nicknameView = (TextView) view.findViewById(R.id.search_phone_nickname);
            numberView = (TextView) view.findViewById(R.id.search_phone_number);
        }
    }

    interface OnPhoneClickListener {
        void onPhoneClick(String phone);
    }

    public ContactSearchAdapter(Context context, Cursor c) {
        // Starts with the given cursor, which may be null until results arrive, and with
        // auto-requery off.
        super(context, c, false);
        this.context = context;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        SearchResultViewHolder holder = (SearchResultViewHolder) view.getTag();
        String nickname = cursor.getString(cursor.getColumnIndex("display_name"));
        SpannableString highlightedNickname = highlightKeyword(nickname, keyword);
        if (highlightedNickname != null) {
            holder.nicknameView.setText(highlightedNickname);
        } else {
            holder.nicknameView.setText(nickname);
        }
        String phone = cursor.getString(cursor.getColumnIndex("data1"));
        // The listener captures the phone as stored, before whitespace is stripped for display.
        holder.itemView.setOnClickListener(new PhoneClickListener(this, phone));
        // Whitespace is removed so a keyword can match across spaces. Example: "138 0000" shows as
        // "1380000", and the keyword "800" matches at index 2.
        phone = phone.replaceAll("\\s", "");
        SpannableString highlightedPhone = highlightKeyword(phone, keyword);
        if (highlightedPhone != null) {
            holder.numberView.setText(highlightedPhone);
        } else {
            holder.numberView.setText(phone);
        }

        // Attaches touch feedback at scale 1.0 to the row each time it is bound.
        miuix.animation.ITouchStyle animStyle = miuix.animation.Folme.useAt(new View[]{holder.itemView}).touch();
        animStyle.setScale(1.0F);
        animStyle.handleTouchOf(holder.itemView, new miuix.animation.base.AnimConfig[0]);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View itemView = inflater.inflate(R.layout.item_search_phone_view, parent, false);
        itemView.setTag(new SearchResultViewHolder(itemView));
        return itemView;
    }

    public void setPhoneClickListener(OnPhoneClickListener onPhoneClickListener) {
        this.listener = onPhoneClickListener;
    }

    public void setKeyword(String keyword) {
        // notifyDataSetChanged rebinds the visible rows so their highlighting follows the new
        // keyword.
        this.keyword = keyword;
        notifyDataSetChanged();
    }

    /**
     * Returns null when either string is empty or the keyword is not found, and callers then show
     * plain text. The match is case-sensitive and covers only the first occurrence: "Anna" with
     * keyword "nn" colours indices 1 to 3, end exclusive.
     */
    private SpannableString highlightKeyword(String original, String keyword) {
        if (!TextUtils.isEmpty(original) && !TextUtils.isEmpty(keyword)) {
            int index = original.indexOf(keyword);
            if (index == -1) {
                return null;
            }
            SpannableString result = new SpannableString(original);
            result.setSpan(new ForegroundColorSpan(context.getColor(R.color.brivator_main_head_menu_state_warning_color)), 
                           index, index + this.keyword.length(), 
                           Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            return result;
        }
        return null;
    }
}
