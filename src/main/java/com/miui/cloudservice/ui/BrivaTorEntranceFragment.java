/*
 * Shows an entry screen with a header, a list of feature rows and an enable button, and leads the
 * user on to BrivaTorMainActivity. onCreateView inflates the layout, and initView wires the back
 * title and the button to onClick and fills the list from constructAdapter. That adapter holds
 * either one row or one row per icon, depending on CloudHelper.isMiuiUi(). The enable button opens
 * the main activity at once when an account already exists. Otherwise it first runs the platform
 * add-account flow and opens the main activity only when that flow reports success.
 */
package com.miui.cloudservice.ui;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.ArrayMap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.miui.cloudservice.R;
import com.miui.cloudservice.stat.StatBasePreferenceFragment;
import com.miui.cloudservice.stat.StatHelper;
import com.miui.cloudservice.util.CloudHelper;
import com.miui.cloudservice.util.UiUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import miui.accounts.ExtraAccountManager;

public class BrivaTorEntranceFragment extends StatBasePreferenceFragment {

    /**
     * Icons for the list rows. getData walks this array's full length, so both string arrays must
     * hold at least four entries, or indexing them throws ArrayIndexOutOfBoundsException.
     */
    private int[] mIconArray = new int[] {
            R.drawable.entrance_icon_1,
            R.drawable.entrance_icon_2,
            R.drawable.entrance_icon_3,
            R.drawable.entrance_icon_4
    };

    private TextView mTitleBack;

    private Button mButtonEnable;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.brivator_entrance, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        // Top padding equal to the status bar height, taken from UiUtils, keeps the content below
        // the status bar.
        view.setPadding(0, UiUtils.getStatusBarHeight(getActivity(), 0), 0, 0);
        mTitleBack = (TextView) view.findViewById(R.id.entrance_title_back);
        // Both clickable views share the overridden onClick, which tells them apart by comparing
        // view references.
        mTitleBack.setOnClickListener(this);

        mButtonEnable = (Button) view.findViewById(R.id.btn_enable);
        TextView title = (TextView) view.findViewById(R.id.entrance_title);
        // If the named family yields null, the title falls back to the platform bold typeface.
        Typeface typeface = Typeface.create("miui-bold", Typeface.NORMAL);
        if (null != typeface) {
            title.setTypeface(typeface);
        } else {
            title.setTypeface(Typeface.DEFAULT_BOLD);
        }
        mButtonEnable.setOnClickListener(this);

        ListView lvEntrance = (ListView) view.findViewById(R.id.entrance_list);
        SimpleAdapter adapter = constructAdapter();
        lvEntrance.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        // The base class handles the click first, before this fragment's own branches run.
        super.onClick(v);

        if (mButtonEnable == v) {
            Account account = ExtraAccountManager.getXiaomiAccount(getActivity());
            if (null != account) {
                // Finishing before the launch means pressing back in the main activity does not
                // return to this entrance screen.
                getActivity().finish();
                Intent intent = new Intent(getActivity(), BrivaTorMainActivity.class);
                startActivity(intent);
            } else {
                Bundle opts = new Bundle();
                // This option rides in the addOptions bundle to the account authenticator, which
                // decides what it does.
                opts.putBoolean("show_sync_settings", true);
                // Passing the activity lets the account manager start the setup UI itself. A null
                // handler makes the callback run on the main thread.
                AccountManager.get(getActivity()).addAccount("com.xiaomi",
                        "brivator", null, opts,
                        getActivity(), new AccountManagerCallback<Bundle>() {
                            @Override
                            public void run(AccountManagerFuture<Bundle> future) {
                                try {
                                    // The callback fires once the flow has ended, so getResult
                                    // does not wait. It throws if the user cancelled or the
                                    // authenticator failed, and the catch below handles that.
                                    Bundle result = future.getResult();
                                    // Success requires an explicit true KEY_BOOLEAN_RESULT. A
                                    // missing flag or false leaves the user on this screen.
                                    if (result != null
                                            && result.getBoolean(
                                            AccountManager.KEY_BOOLEAN_RESULT, false)) {
                                        // getActivity() may return null here if the fragment was
                                        // detached while account setup ran.
                                        Activity activity = getActivity();
                                        if (activity == null) {
                                            Log.w("BrivaTorEntranceFragment", "Fragment detached when account was added");
                                            return;
                                        }
                                        // Stats are updated and the source recorded from the
                                        // launching intent while the activity is still alive,
                                        // before finish.
                                        StatHelper.updateAccount(activity);
                                        Intent intent = activity.getIntent();
                                        StatHelper.recordSourceToTarget(intent,
                                                "BrivaTorEntranceFragment", activity);
                                        activity.finish();
                                        Intent cintent = new Intent(activity, BrivaTorMainActivity.class);
                                        startActivity(cintent);
                                    }
                                } catch (Exception e) {
                                    // Any failure, including cancellation, is only logged, and the
                                    // entrance screen stays open.
                                    Log.e("BrivaTorEntranceFragment", "Exception when add account", e);
                                }
                            }
                        }, null);
            }
        } else if (v == mTitleBack) {
            // mActivity comes from the base class. The back title simply closes the hosting
            // activity.
            mActivity.finish();
        }
    }

    /**
     * Both branches build adapters with the same row layout and key mapping; they differ only in
     * how many rows the data holds.
     */
    private SimpleAdapter constructAdapter () {
        if (CloudHelper.isMiuiUi()) {
            return getMiuiAdapter();
        } else {
            return getXMSAdapter();
        }
    }

    private SimpleAdapter getXMSAdapter() {
        List<Map<String, Object>> data = getXMSData();
        // Keys pair with view ids by position: icon, title, subtitle.
        String[] from = new String[] { "item_icon", "item_title", "item_subtitle"};
        int[] to = new int[] {R.id.entrance_icon, R.id.entrance_title, R.id.entrance_subtitle};
        SimpleAdapter adapter = new SimpleAdapter(mActivity, data, R.layout.brivator_entrance_item, from, to);
        return adapter;
    }

    private List<Map<String, Object>> getXMSData() {
        List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
        Resources resources = getResources();
        String[] titleArr = resources.getStringArray(R.array.brivator_entrance_titleArray);
        String[] subtitleArr = resources.getStringArray(R.array.brivator_entrance_subtitleArray);
        Map<String, Object> item = new ArrayMap<String, Object>();
        // Only the first icon, title and subtitle are used, giving a one-row list.
        item.put("item_icon", mIconArray[0]);
        item.put("item_title", titleArr[0]);
        item.put("item_subtitle", subtitleArr[0]);
        data.add(item);
        return data;
    }

    private SimpleAdapter getMiuiAdapter() {
        List<Map<String, Object>> data = getData();
        String[] from = new String[] { "item_icon", "item_title", "item_subtitle"};
        int[] to = new int[] {R.id.entrance_icon, R.id.entrance_title, R.id.entrance_subtitle};
        SimpleAdapter adapter = new SimpleAdapter(mActivity, data, R.layout.brivator_entrance_item, from, to);
        return adapter;
    }

    private List<Map<String, Object>> getData() {
        List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
        Resources resources = getResources();
        String[] titleArr = resources.getStringArray(R.array.brivator_entrance_titleArray);
        String[] subtitleArr = resources.getStringArray(R.array.brivator_entrance_subtitleArray);
        // Builds one row per icon, indexing the title and subtitle arrays with the same i.
        for (int i = 0; i < mIconArray.length; i++) {
            Map<String, Object> item = new ArrayMap<String, Object>();
            item.put("item_icon", mIconArray[i]);
            item.put("item_title", titleArr[i]);
            item.put("item_subtitle", subtitleArr[i]);
            data.add(item);
        }
        return data;
    }

    @Override
    public boolean needRecordStats() {
        // Returning false opts this fragment out of the base class's stats recording.
        return false;
    }

    @Override
    protected String getFragmentName() {
        // Fixed name reported to the stats base class.
        return "BrivaTorEntranceFragment";
    }
}
