// Stand-in for the maker's miuix.appcompat.app.AppCompatActivity (obfuscated miuix.appcompat.app.l): androidx's AppCompatActivity with the maker's action bar.
package miuix.appcompat.app;

import android.view.ActionMode;

import miuix.view.SearchActionMode;

public class AppCompatActivity extends androidx.appcompat.app.AppCompatActivity {
    private ActionBar appCompatActionBar;
    private SearchActionModeImpl searchMode;

    /** The maker's action bar over androidx's support action bar, or null when the theme has none. */
    public ActionBar getAppCompatActionBar() {
        androidx.appcompat.app.ActionBar bar = getSupportActionBar();
        if (bar == null) {
            return null;
        }
        if (appCompatActionBar == null || appCompatActionBar.bar != bar) {
            appCompatActionBar = new ActionBar(bar);
        }
        return appCompatActionBar;
    }

    /** A SearchActionMode.Callback starts the search mode; other callbacks a plain action mode. */
    @Override
    public ActionMode startActionMode(ActionMode.Callback callback) {
        if (callback instanceof SearchActionMode.Callback) {
            if (searchMode != null) {
                searchMode.finish();
            }
            SearchActionModeImpl mode = new SearchActionModeImpl(this, callback);
            if (!mode.start()) {
                return null;
            }
            searchMode = mode;
            return mode;
        }
        return super.startActionMode(callback);
    }

    void onSearchModeFinished(SearchActionModeImpl mode) {
        if (searchMode == mode) {
            searchMode = null;
        }
    }

    /** Back first ends a running search. */
    @Override
    public void onBackPressed() {
        if (searchMode != null) {
            searchMode.finish();
            return;
        }
        super.onBackPressed();
    }
}
