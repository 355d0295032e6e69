/*
 * Result panel for contact search, made of a local contact list with its title, an empty-state
 * view and a "search online" text row. Callers switch between display states with
 * showLocalResults, showEmpty and hideAll. setTextAndUpdateView rewrites the online row around the
 * current keyword and stores that keyword in a package-visible field, next to the listener
 * reference that same-package classes such as the click listener can reach.
 */
package com.miui.cloudservice.ui.sharesdk;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.miui.cloudservice.R;

import miuix.animation.Folme;
import miuix.animation.ITouchStyle;

public class ContactSearchResultView extends LinearLayout {
    /**
     * Despite the name, this is the local result list (android.R.id.list) that setAdapter fills
     * and the show methods toggle.
     */
    private ListView hideResults;
    private TextView onlineSearchView;
    private TextView localContactTitle;
    private View emptyView;
    private TextView emptyText;
    private ImageView emptyIcon;
    /**
     * Last keyword passed to setTextAndUpdateView; null until that method is first called.
     */
    String searchKeyword;
    OnSearchOnlineListener searchOnlineListener;

    interface OnSearchOnlineListener {

        void onSearchOnline(String keyword);
    }

    public ContactSearchResultView(Context context) {
        super(context);
        initViews();
    }

    private void initViews() {
        // Inflates with this view as root, so the layout's views become children of this
        // LinearLayout and the findViewById calls below can reach them.
        LayoutInflater.from(getContext()).inflate(R.layout.view_content_search_result, this);
        this.hideResults = (ListView) findViewById(android.R.id.list);
        this.onlineSearchView = (TextView) findViewById(R.id.tv_search_account_online);
        this.localContactTitle = (TextView) findViewById(R.id.tv_local_contact_title);
        this.emptyView = findViewById(R.id.empty_view);
        this.emptyText = (TextView) findViewById(R.id.empty_text);
        this.emptyIcon = (ImageView) findViewById(R.id.empty_icon);
        // The empty-state text and icon are set once here; afterwards only their visibility
        // changes.
        this.emptyText.setText(R.string.picker_search_empty);
        this.emptyIcon.setImageResource(R.drawable.list_empty_no_contact);
        ITouchStyle animator = Folme.useAt(new View[]{this.onlineSearchView}).touch();
        animator.setScale(1.0f);
        animator.handleTouchOf(this.onlineSearchView, new miuix.animation.base.AnimConfig[0]);
    }

    public void showLocalResults() {
        this.hideResults.setVisibility(View.VISIBLE);
        this.emptyView.setVisibility(View.GONE);
        this.localContactTitle.setVisibility(View.VISIBLE);
        this.onlineSearchView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Called only when this view is inflated from XML, so the online-search click listener is
        // attached on that path and not by the constructors.
        this.onlineSearchView.setOnClickListener(new SearchOnlineClickListener(this));
    }

    public void setAdapter(CursorAdapter adapter) {
        this.hideResults.setAdapter(adapter);
    }

    public void setSearchOnlineClickListener(OnSearchOnlineListener listener) {
        this.searchOnlineListener = listener;
    }

    public void setTextAndUpdateView(String keyword) {
        this.searchKeyword = keyword;
        String fullText = ContactSearchResultView.this.getContext().getString(R.string.share_sdk_search_online, keyword);
        // Worked case: if the formatted text were "Search abc online" for keyword "abc", indexOf
        // gives 7 and the span covers 7 to 10, tinting only "abc".
        SpannableString spannable = new SpannableString(fullText);
        // Colours the first occurrence of the keyword. If the translated text lacks it, indexOf
        // gives -1 and setSpan throws.
        spannable.setSpan(new ForegroundColorSpan(getContext().getColor(R.color.brivator_main_head_menu_state_warning_color)), fullText.indexOf(keyword), fullText.indexOf(keyword) + keyword.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        // Changes only the online row; the list and the empty view keep whatever visibility they
        // had.
        this.onlineSearchView.setVisibility(View.VISIBLE);
        this.onlineSearchView.setText(spannable);
    }

    public void hideAll() {
        this.hideResults.setVisibility(View.GONE);
        this.emptyView.setVisibility(View.GONE);
        this.localContactTitle.setVisibility(View.GONE);
        this.onlineSearchView.setVisibility(View.GONE);
    }

    public ContactSearchResultView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public ContactSearchResultView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * The list and its title are hidden while the online row stays visible beside the empty state,
     * unlike hideAll, which hides the online row too.
     */
    public void showEmpty() {
        hideResults.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
        localContactTitle.setVisibility(View.GONE);
        onlineSearchView.setVisibility(View.VISIBLE);
    }
}
