/*
 * Connects a search action mode to a local contact query. onQueryChanged starts a
 * ContactPhoneQueryTask on a background pool, and the task hands its cursor back through
 * showResults to ContactSearchAdapter and the result view. At most one task is referenced at a
 * time, because every start or clear cancels the previous one first. Phone clicks and
 * online-search clicks go straight to the SearchControllerCallback. onCreateActionMode attaches
 * the text watcher, and onDestroyActionMode detaches it, cancels the task and closes the adapter's
 * cursor.
 */
package com.miui.cloudservice.ui.sharesdk;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.miui.cloudservice.task.ContactPhoneQueryTask;
import com.miui.cloudservice.util.TaskExecutors;

import java.lang.ref.WeakReference;

/**
 * 管理联系人搜索操作
 */
public class ContactSearchController implements miuix.view.SearchActionMode.Callback, ContactSearchAdapter.OnPhoneClickListener,
        ContactSearchResultView.OnSearchOnlineListener {
    /**
     * The current query task, or null when none is pending.
     */
    private SearchTask searchTask;
    private ContactSearchAdapter adapter;
    private Context context;
    private View anchorView;
    private ContactSearchResultView resultView;
    // 回调接口
    SearchControllerCallback callback;

    interface SearchControllerCallback {
        void onPhoneSelected(String phone);

        void onSearchOnline(String query);

        void onSearchOpened();

        void onSearchClosed();
    }

    /**
     * Held in a field so the same instance can be removed in onDestroyActionMode.
     */
    private TextWatcher textWatcher = new SearchTextWatcher(this);

    public ContactSearchController(Context context, View anchorView, ContactSearchResultView resultView, 
                                  SearchControllerCallback callback) {
        this.context = context;
        this.anchorView = anchorView;
        this.resultView = resultView;
        this.callback = callback;
        // The adapter starts without a cursor. showResults supplies one later.
        this.adapter = new ContactSearchAdapter(context, null);
        this.adapter.setPhoneClickListener(this);
        this.resultView.setAdapter(this.adapter);
        this.resultView.setSearchOnlineClickListener(this);
    }

    final void onQueryChanged(String keyword) {
        adapter.setKeyword(keyword);
        // Clearing the text hides the results without starting a query. The task that is already
        // running is cancelled here.
        if (TextUtils.isEmpty(keyword)) {
            cancelSearch();
            resultView.hideAll();
        } else {
            resultView.setTextAndUpdateView(keyword);
            startSearch(keyword);
        }
    }

    private void startSearch(String keyword) {
        // Cancelling first means an older, slower query cannot overwrite the newer query's
        // results, because a cancelled AsyncTask skips onPostExecute.
        cancelSearch();
        searchTask = new SearchTask(this, context, keyword);
        searchTask.executeOnExecutor(TaskExecutors.primaryPool, new Void[0]);
    }

    @Override
    public void onSearchOnline(String query) {
        callback.onSearchOnline(query);
    }

    @Override
    public void onPhoneClick(String phone) {
        callback.onPhoneSelected(phone);
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        callback.onSearchOpened();
        miuix.view.SearchActionMode searchMode = (miuix.view.SearchActionMode) mode;
        searchMode.setAnchorView(anchorView);
        searchMode.setResultView(resultView);
        searchMode.getSearchInput().addTextChangedListener(textWatcher);
        searchMode.getSearchInput().setOnEditorActionListener(new SearchEditorActionListener(this));
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // The menu is never changed and no action items are handled, so both callbacks report
        // false.
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        return false;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        callback.onSearchClosed();
        ((miuix.view.SearchActionMode) mode).getSearchInput().removeTextChangedListener(textWatcher);
        cancelSearch();
        // Detaching the cursor returns the one in use, which is closed here because the adapter no
        // longer needs it.
        Cursor lastCursor = adapter.swapCursor(null);
        if (lastCursor != null) {
            lastCursor.close();
        }
    }

    private void showResults(Cursor cursor) {
        // A zero-row cursor switches the view to its empty state, but the cursor is still handed
        // to the adapter.
        if (cursor.getCount() == 0) {
            resultView.showEmpty();
        } else {
            resultView.showLocalResults();
        }
        // swapCursor does not close the previous cursor, so it is closed here.
        Cursor oldCursor = adapter.swapCursor(cursor);
        // Skipping the close when both are the same object avoids closing the cursor that was just
        // installed.
        if (oldCursor != null && oldCursor != cursor) {
            oldCursor.close();
        }
    }

    private void cancelSearch() {
        if (searchTask != null) {
            // cancel(false) does not interrupt a running query. It only stops the result from
            // reaching onPostExecute.
            searchTask.cancel(false);
            searchTask = null;
        }
    }

    private static class SearchTask extends ContactPhoneQueryTask {
        /**
         * A weak reference keeps a pending task from holding the controller. Once the controller
         * is collected, results are dropped.
         */
        private WeakReference<ContactSearchController> ownerRef;

        public SearchTask(ContactSearchController owner, Context context, String keyword) {
            super(context, keyword);
            ownerRef = new WeakReference<ContactSearchController>(owner);
        }

        @Override
        protected void onPostExecute(Cursor cursor) {
            super.onPostExecute(cursor);
            ContactSearchController controller = ownerRef.get();
            if (controller != null) {
                controller.showResults(cursor);
            }
        }
    }
}
