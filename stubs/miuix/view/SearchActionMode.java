// Stand-in for the maker's miuix.view.SearchActionMode (obfuscated miuix.view.f, Callback = f.a): the action mode of an in-page search, with its search input.
package miuix.view;

import android.view.ActionMode;
import android.view.View;
import android.widget.EditText;

public interface SearchActionMode {
    /** A callback of this type makes the maker's AppCompatActivity.startActionMode start a search. */
    interface Callback extends ActionMode.Callback {
    }

    /** The view the search starts from; it is hidden while the search runs. */
    void setAnchorView(View view);

    /** The view that shows the results. */
    void setResultView(View view);

    EditText getSearchInput();
}
