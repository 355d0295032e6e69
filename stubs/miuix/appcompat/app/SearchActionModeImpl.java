// Part of the stand-in for the maker's miuix.appcompat: the search action mode; its input takes the action bar's place (or the top of the page) until it finishes.
package miuix.appcompat.app;

import android.view.ActionMode;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.appcompat.view.menu.MenuBuilder;

import miuix.view.SearchActionMode;

class SearchActionModeImpl extends ActionMode implements SearchActionMode {
    private final AppCompatActivity activity;
    private final ActionMode.Callback callback;
    private final EditText searchInput;
    private final Menu menu;
    private View anchorView;
    private View resultView;
    private androidx.appcompat.app.ActionBar bar;
    private int barOptions;
    private View barCustomView;
    private CharSequence title;
    private CharSequence subtitle;
    private boolean finished;

    SearchActionModeImpl(AppCompatActivity activity, ActionMode.Callback callback) {
        this.activity = activity;
        this.callback = callback;
        this.searchInput = new EditText(activity);
        searchInput.setSingleLine(true);
        searchInput.setHint(android.R.string.search_go);
        this.menu = new MenuBuilder(activity);
    }

    /** Shows the input when the callback accepts the mode. */
    boolean start() {
        if (!callback.onCreateActionMode(this, menu)) {
            return false;
        }
        bar = activity.getSupportActionBar();
        if (bar != null) {
            barOptions = bar.getDisplayOptions();
            barCustomView = bar.getCustomView();
            bar.setCustomView(searchInput);
            bar.setDisplayOptions(androidx.appcompat.app.ActionBar.DISPLAY_SHOW_CUSTOM);
        } else {
            ViewGroup content = activity.findViewById(android.R.id.content);
            content.addView(searchInput, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
        }
        if (anchorView != null) {
            anchorView.setVisibility(View.GONE);
        }
        searchInput.requestFocus();
        return true;
    }

    @Override
    public void setAnchorView(View view) {
        anchorView = view;
    }

    @Override
    public void setResultView(View view) {
        // The view is only stored and never laid out or moved in this stub, unlike miuix's search
        // mode, which places the results below the search input.
        resultView = view;
    }

    @Override
    public EditText getSearchInput() {
        return searchInput;
    }

    @Override
    public void finish() {
        if (finished) {
            return;
        }
        finished = true;
        callback.onDestroyActionMode(this);
        if (bar != null) {
            bar.setCustomView(barCustomView);
            bar.setDisplayOptions(barOptions);
        } else if (searchInput.getParent() instanceof ViewGroup) {
            ((ViewGroup) searchInput.getParent()).removeView(searchInput);
        }
        if (anchorView != null) {
            anchorView.setVisibility(View.VISIBLE);
        }
        activity.onSearchModeFinished(this);
    }

    @Override
    public void setTitle(CharSequence title) {
        this.title = title;
    }

    @Override
    public void setTitle(int resId) {
        setTitle(activity.getText(resId));
    }

    @Override
    public void setSubtitle(CharSequence subtitle) {
        this.subtitle = subtitle;
    }

    @Override
    public void setSubtitle(int resId) {
        setSubtitle(activity.getText(resId));
    }

    @Override
    public void setCustomView(View view) {
    }

    @Override
    public void invalidate() {
        callback.onPrepareActionMode(this, menu);
    }

    @Override
    public Menu getMenu() {
        return menu;
    }

    @Override
    public CharSequence getTitle() {
        return title;
    }

    @Override
    public CharSequence getSubtitle() {
        return subtitle;
    }

    @Override
    public View getCustomView() {
        return searchInput;
    }

    @Override
    public MenuInflater getMenuInflater() {
        return activity.getMenuInflater();
    }
}
