/*
 * Shows a screen where the user can grant privacy consent for cloud sync. It lists the sync
 * providers' icons dimmed, shows an agreement checkbox with clickable links, and has an authorize
 * button that starts PrivacyHelper's sync-status task with a callback. Results come back through
 * the package-private helpers for progress, failure and agreement. Moving on to the account screen
 * is done through navigateWhenResumed, which waits until onResume when state has already been
 * saved. The running task is canceled in onDestroy.
 */
package com.miui.cloudservice.ui;

import android.accounts.Account;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.miui.cloudservice.R;
import com.miui.cloudservice.privacy.PrivacyHelper;
import com.miui.cloudservice.privacy.SyncStatusTask.SyncStatusListener;
import com.miui.cloudservice.stat.StatFragment;
import com.miui.cloudservice.util.SyncSettingsUtils;
import com.miui.cloudservice.util.UiUtils;

import app.sync.util.ProviderFilters;

public class PrivacyDeniedFragment extends StatFragment {
    private Account account;
    private CloudAlertDialogFragment progressDialog;
    private SyncStatusListener privacyTaskCallback;
    private CompoundButton.OnCheckedChangeListener agreeCheckListener;
    private GridLayout iconGrid;
    /**
     * Set when navigation was asked for after onSaveInstanceState; onResume then carries it out.
     */
    private boolean pendingNavigation;
    /**
     * True between onSaveInstanceState and the next onResume.
     */
    private boolean stateSaved;
    Button authorizeButton;
    CheckBox agreeCheckBox;

    public PrivacyDeniedFragment() {
        pendingNavigation = false;
        stateSaved = false;
        // The callback and checkbox listener are built once in the constructor and receive this
        // fragment.
        privacyTaskCallback = new PrivacyDeniedTaskCallback(this);
        agreeCheckListener = new PrivacyAgreeCheckListener(this);
    }

    /**
     * Either switches now or defers; deferring keeps the switch from running after
     * onSaveInstanceState, and onResume then performs it.
     */
    final void navigateWhenResumed() {
        if (stateSaved) {
            pendingNavigation = true;
        } else {
            navigateToMainActivity();
        }
    }

    private void navigateToMainActivity() {
        FragmentActivity activity = getActivity();
        // A null activity means the fragment is detached, and the navigation is silently skipped.
        if (activity != null) {
            ((BrivaTorMainActivity) activity).showAccountFragment(account, false);
        }
    }

    private void navigateIfPending() {
        // Navigates first, then clears the flag, so a request is run at most once.
        if (pendingNavigation) {
            navigateToMainActivity();
            pendingNavigation = false;
        }
    }

    void dismissProgressDialog() {
        // Skips the dismiss when there is no dialog or its activity is gone or finishing; in those
        // cases the field is left as is.
        if (progressDialog == null || progressDialog.getActivity() == null || progressDialog.getActivity().isFinishing()) {
            return;
        }
        progressDialog.dismiss();
        progressDialog = null;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.authorized) {
            PrivacyHelper.startSyncStatusTask(hostActivity, privacyTaskCallback);
        } else if (v.getId() == R.id.tv_back || v.getId() == R.id.iv_back) {
            hostActivity.finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires arguments built by newInstance; without them getArguments returns null and this
        // line throws.
        account = (Account) getArguments().getParcelable("account");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.privacy_denied_fragment, container, false);

        RelativeLayout header = (RelativeLayout) rootView.findViewById(R.id.header);
        TextView backText = (TextView) rootView.findViewById(R.id.tv_back);
        ImageView backIcon = (ImageView) rootView.findViewById(R.id.iv_back);
        authorizeButton = (Button) rootView.findViewById(R.id.authorized);
        iconGrid = (GridLayout) rootView.findViewById(R.id.icon_grid);
        agreeCheckBox = (CheckBox) rootView.findViewById(R.id.cb_agree);

        header.setBackgroundColor(getResources().getColor(R.color.brivator_privacy_title_background));
        // The top padding comes from UiUtils for the activity, so the header starts below the
        // title area.
        header.setPadding(0, UiUtils.getTitlePaddingTop(getActivity()), 0, 0);

        backIcon.setOnClickListener(this);
        backText.setOnClickListener(this);
        authorizeButton.setOnClickListener(this);
        agreeCheckBox.setOnCheckedChangeListener(agreeCheckListener);

        agreeCheckBox.setText(buildAgreementText(hostActivity));
        // LinkMovementMethod makes the links in the HTML agreement text clickable inside the
        // checkbox label.
        agreeCheckBox.setMovementMethod(LinkMovementMethod.getInstance());

        showProviderIcons((Context) hostActivity);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Canceled here so the callback does not act on a destroyed fragment.
        PrivacyHelper.cancelSyncStatusTask();
    }

    @Override
    public void onResume() {
        super.onResume();
        stateSaved = false;
        navigateIfPending();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        stateSaved = true;
    }

    public static PrivacyDeniedFragment newInstance(Account account) {
        PrivacyDeniedFragment fragment = new PrivacyDeniedFragment();

        Bundle args = new Bundle();
        args.putParcelable("account", account);
        fragment.setArguments(args);

        return fragment;
    }

    private void showProviderIcons(Context context) {
        // Authorities come from ProviderFilters loaded for this account, with the default filter
        // added after loading; any that cannot be resolved are skipped.
        ProviderFilters filters = new ProviderFilters(context, account);
        filters.load();
        filters.addFilter(ProviderFilters.DEFAULT_FILTER);

        for (String authority : filters.getAuthorities()) {
            View providerView = createProviderView(context, authority);
            if (providerView != null) {
                iconGrid.addView(providerView);
            }
        }
    }

    private Spanned buildAgreementText(Context context) {
        return Html.fromHtml(context.getString(R.string.brivator_privacy_licence_agreed));
    }

    /**
     * Returns null when the authority has no resolvable provider, so the grid just leaves it out.
     */
    private View createProviderView(Context context, String authority) {
        PackageManager pm = context.getPackageManager();
        ProviderInfo providerInfo = pm.resolveContentProvider(authority, 0);

        if (providerInfo == null) {
            Log.w("PrivacyDeniedFragment", "no provider info for authority:" + authority);
            return null;
        }

        Drawable icon = providerInfo.loadIcon(pm);
        CharSequence label = providerInfo.loadLabel(pm);

        // A missing label is logged and replaced with an empty string, so the item is still shown
        // with its icon.
        if (TextUtils.isEmpty(label)) {
            Log.e("PrivacyDeniedFragment", "Provider needs a label for authority '" + authority + "'");
            label = "";
        }
        return createIconItem(context, icon, label);
    }

    /**
     * Shows nothing if the activity is null or finishing; the dialog is kept so
     * dismissProgressDialog can close it later.
     */
    void showProgressDialog(miuix.appcompat.app.AppCompatActivity activity) {
        if (activity != null && !activity.isFinishing()) {
            CloudAlertDialogFragment.Builder builder = new CloudAlertDialogFragment.Builder(2);
            builder.setMessage(activity.getString(R.string.brivator_privacy_progress_content));
            progressDialog = builder.build();
            progressDialog.show(activity.getSupportFragmentManager(), "progress");
        }
    }

    private View createIconItem(Context context, Drawable icon, CharSequence label) {
        // mutate() gives this icon its own state, so setting alpha 128 (about half of 255) dims
        // only this copy and not other users of the same drawable.
        icon = icon.mutate();
        icon.setAlpha(128);
        // Inflated with no parent; the caller adds it to the grid.
        View itemView = LayoutInflater.from(context).inflate(R.layout.privacy_item_icon, null);

        ImageView iconView = (ImageView) itemView.findViewById(R.id.icon);
        TextView labelView = (TextView) itemView.findViewById(R.id.name);

        iconView.setImageDrawable(icon);
        labelView.setText(label);

        return itemView;
    }

    /**
     * Resets sync for this account and then reports a provisioned sync status of true.
     */
    void recordAgreement(Context context) {
        SyncSettingsUtils.resetSync(context, account, "PrivacyDeniedFragment");
        SyncSettingsUtils.notifyProvisionSyncStatusChanged(context, true);
    }

    void showFailedDialog(miuix.appcompat.app.AppCompatActivity activity) {
        if (activity != null && !activity.isFinishing()) {
            CloudAlertDialogFragment.Builder builder = new CloudAlertDialogFragment.Builder(1);
            builder.setTitle(activity.getString(R.string.brivator_privacy_warning_title));
            builder.setMessage(activity.getString(R.string.brivator_privacy_warning_content));

            CloudAlertDialogFragment dialog = builder.build();
            // The button gets no listener, so pressing it only closes the dialog.
            dialog.setPositiveButton(R.string.brivator_privacy_warning_button, null);
            dialog.show(activity.getSupportFragmentManager(), "failed_dialog");
        }
    }

    @Override
    protected String getStatPageName() {
        return "PrivacyDeniedFragment";
    }
}
