/*
 * Runs a contact picker that lists phone contacts and lets the user pick up to a set number of
 * them, returning the picks as a JSON array string. Earlier picks come in as JSON under the
 * "extra_data" argument and become the list of string maps that drives both adapters. A single
 * loader, id 0, queries the phone-number table and is restarted whenever the search keyword
 * changes. Each add or remove goes first through updateSelection, which enforces the limit, and
 * then updates the selected-number grid, the contact list's checked ids and the grid's visibility,
 * in that order.
 */
package com.miui.cloudservice.contacts;

import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.miui.cloudservice.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

import miui.cloud.common.XLogger;

import miuix.androidbasewidget.widget.EditText;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactPickerFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>, ContactAdapter.OnContactSelectedListener, SelectedNumberAdapter.OnItemRemovedListener {
    /**
     * Columns for every loader query; "data1" is the phone data column and "sort_key" orders the
     * results.
     */
    private static String[] CONTACT_PROJECTION = new String[]{"_id", "display_name", "photo_uri", "data1", "contact_id", "sort_key"};
    private ContactAdapter contactAdapter;
    private ListView contactList;
    private View dividerLine;
    private TextView emptyText;
    private View emptyView;
    private ImageView emptyIcon;
    private int maxCount;
    private View progressContainer;
    EditText searchView;
    private String searchKeyword;
    /**
     * The one list of picks that getSelectedJson serializes; each map needs a numeric "id" entry,
     * because setupAdapters and the callbacks parse it with Long.parseLong.
     */
    private ArrayList<Map<String, String>> selectedList;
    private SelectedNumberAdapter selectedAdapter;
    private GridView selectedNumberGrid;
    private TextWatcher textWatcher = new SearchTextWatcher(this);

    /**
     * TextUtils.equals accepts nulls, so setting the same keyword, or null after null, causes no
     * reload; any real change restarts loader 0, and onCreateLoader then reads the new keyword.
     */
    final void setSearchKeyword(String keyWord) {
        if (!TextUtils.equals(searchKeyword, keyWord)) {
            searchKeyword = keyWord;
            getLoaderManager().restartLoader(0, null, this);
        }
    }

    /**
     * Needs selectedList from onCreate and the views from onCreateView. The contact adapter
     * receives only the selected ids, as a set, while the grid adapter receives a copy of the
     * list, so both adapters are updated alongside selectedList in each callback.
     */
    private void setupAdapters() {
        HashSet<Long> selectedContactIDs = new HashSet();
        for (Map<String, String> currentSelection : selectedList) {
            selectedContactIDs.add(Long.parseLong(currentSelection.get("id")));
        }
        contactAdapter = new ContactAdapter(getActivity(), null, selectedContactIDs);
        contactAdapter.setOnContactSelectedListener(this);
        contactList.setAdapter(contactAdapter);
        selectedAdapter = new SelectedNumberAdapter(getActivity(), new ArrayList(selectedList));
        selectedAdapter.setOnItemRemovedListener(this);
        selectedNumberGrid.setAdapter(selectedAdapter);
    }

    private boolean isSearching() {
        return !TextUtils.isEmpty(searchKeyword);
    }

    @Override
    public void onContactSelected(Map<String, String> selected) {
        // Adapters change only after updateSelection accepts the pick, so a rejected add over the
        // limit leaves both views unchanged.
        if (updateSelection(selected, true)) {
            selectedAdapter.addItem(selected);
            contactAdapter.select(Long.parseLong(selected.get("id")));
            updateSelectionVisibility(hasNoSelection());
        }
    }

    public boolean hasNoSelection() {
        return selectedList.isEmpty();
    }

    /**
     * Writes each map as a JSON object of string pairs. If a JSONException occurs, it is logged
     * and the objects built so far are still returned, so the result may be partial or "[]".
     */
    public String getSelectedJson() {
        JSONObject jsonObj;
        JSONArray jsonArray = new JSONArray();
        try {
            for (Map<String, String> currentMap : selectedList) {
                jsonObj = new JSONObject();
                for (Map.Entry<String, String> entry : currentMap.entrySet()) {
                    jsonObj.put(entry.getKey(), entry.getValue());
                }
                jsonArray.put(jsonObj);
            }
        } catch (JSONException e) {
            XLogger.loge("ContactPickerFragment", "get checked json error", e);
        }
        return jsonArray.toString();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Shows the progress view until onLoadFinished replaces it with the list or the empty
        // view.
        progressContainer.setVisibility(View.VISIBLE);
        contactList.setVisibility(View.GONE);
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle argumentBundle = getArguments();
        // getArguments() is dereferenced without a check, so the fragment needs arguments, as
        // newInstance supplies; an empty or missing "extra_data" starts with no picks.
        String oldSelectedData = argumentBundle.getString("extra_data");
        if (!TextUtils.isEmpty(oldSelectedData)) {
            selectedList = parseSelectedJson(oldSelectedData);
        } else {
            selectedList = new ArrayList();
        }
        // With no "extra_count" argument, the limit is 5.
        maxCount = argumentBundle.getInt("extra_count", 5);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Uri uri;
        Uri.Builder uriBuilder;
        // A keyword is appended as a path segment of the phone filter URI; with no keyword, the
        // full phone list is queried and index titles are requested instead.
        if (isSearching()) {
            uriBuilder = ContactsContract.CommonDataKinds.Phone.CONTENT_FILTER_URI.buildUpon();
            uriBuilder.appendPath(searchKeyword);
        } else {
            uriBuilder = ContactsContract.CommonDataKinds.Phone.CONTENT_URI.buildUpon();
            uriBuilder.appendQueryParameter("android.provider.extra.ADDRESS_BOOK_INDEX_TITLES", "true");
        }
        uriBuilder.appendQueryParameter("extras_starred_top", "true");
        uri = uriBuilder.build();
        // Drops rows with a null number and sorts by sort_key under localized collation.
        return new CursorLoader(getActivity(), uri, CONTACT_PROJECTION, "data1 IS NOT NULL", null, "sort_key COLLATE LOCALIZED ASC");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_choose_contacts, container, false);
        contactList = (ListView) v.findViewById(android.R.id.list);
        selectedNumberGrid = (GridView) v.findViewById(R.id.selected_number_list);
        dividerLine = v.findViewById(R.id.divider_line);
        selectedNumberGrid.setSelector(new ColorDrawable(0));
        searchView = (EditText) v.findViewById(R.id.search_view).findViewById(android.R.id.input);
        // Keyword changes come through this watcher; setSearchKeyword is what reloads the list.
        searchView.addTextChangedListener(textWatcher);
        emptyView = v.findViewById(R.id.empty_view);
        emptyText = (TextView) v.findViewById(R.id.empty_text);
        emptyIcon = (ImageView) v.findViewById(R.id.empty_icon);
        progressContainer = v.findViewById(R.id.progress_container);
        setupAdapters();
        return v;
    }

    public static ContactPickerFragment newInstance(Bundle args) {
        ContactPickerFragment fragment = new ContactPickerFragment();
        fragment.setArguments(args);
        return fragment;

    }

    /**
     * Parses a JSON array of flat objects into string maps, turning each value into a string with
     * getString. On a JSONException, it logs and returns the items parsed before the error. For
     * example, [{"id":"12"}] gives one map with id "12".
     */
    public ArrayList<Map<String, String>> parseSelectedJson(String jsonStr) {
        ArrayList<Map<String, String>> data = new ArrayList();
        try {
            JSONArray jsonArr = new JSONArray(jsonStr);
            int index = 0;
            while (index < jsonArr.length()) {
                JSONObject item = (JSONObject) jsonArr.get(index);
                Map<String, String> hashMap = new HashMap();
                Iterator<String> keyIterator = item.keys();
                while (keyIterator.hasNext()) {
                    String key = keyIterator.next();
                    hashMap.put(key, item.getString(key));
                }
                data.add(hashMap);
                index = index + 1;
            }
        } catch (JSONException e) {
            XLogger.loge("ContactPickerFragment", "parse json error", e);
        }
        return data;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        progressContainer.setVisibility(View.GONE);
        // A null or empty cursor shows the empty view, with search-specific text when a keyword is
        // set; the adapter's cursor is left as it was.
        if (data == null || data.getCount() == 0) {
            contactList.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            emptyText.setText(isSearching() ? R.string.picker_search_empty : R.string.picker_list_empty);
            emptyIcon.setImageResource(R.drawable.list_empty_no_contact);
        } else {
            emptyView.setVisibility(View.GONE);
            contactList.setVisibility(View.VISIBLE);
            contactAdapter.swapCursor(data);
            updateSelectionVisibility(hasNoSelection());
        }

    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Releases the old cursor by giving the adapter null.
        contactAdapter.swapCursor(null);
    }

    @Override
    public void onItemRemoved(Map<String, String> oldMap) {
        // Removal goes through the same gate as adding. Because addUp is false, the limit check is
        // skipped, and only a null map is rejected.
        if (updateSelection(oldMap, false)) {
            selectedAdapter.removeItem(oldMap);
            contactAdapter.deselect(Long.parseLong(oldMap.get("id")));
            updateSelectionVisibility(hasNoSelection());
        }

    }

    /**
     * 8 is View.GONE and 0 is View.VISIBLE, so the divider follows the grid: both hide when toHide
     * is true.
     */
    private void updateSelectionVisibility(boolean toHide) {
        int visiable = 0;
        selectedNumberGrid.setVisibility(toHide ? View.GONE : View.VISIBLE);
        View view = dividerLine;
        if (toHide) {
            visiable = 8;
        }
        view.setVisibility(visiable);
    }

    /**
     * Returns whether selectedList changed. The limit is checked before null, so an add at the
     * limit shows the toast even for a null map; with maxCount 5 and 5 picks, a sixth add is
     * refused. Removal drops the first element equal to oldMap by Map.equals.
     */
    public boolean updateSelection(Map<String, String> oldMap, boolean addUp) {
        if (addUp && selectedList.size() == maxCount) {
            Toast.makeText(getActivity(), getResources().getQuantityString(R.plurals.select_no_more_than, maxCount, Integer.valueOf(maxCount)), Toast.LENGTH_SHORT).show();
            return false;
        } else if (oldMap == null) {
            return false;
        } else {
            if (addUp) {
                selectedList.add(oldMap);
            } else {
                selectedList.remove(oldMap);
            }
            return true;
        }

    }
}
