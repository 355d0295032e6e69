/*
 * An abstract preference screen that shows one share member's profile header, a list of permission
 * rows and up to two action buttons. onCreate reads the share request from the host activity's
 * intent and finishes the activity on the first missing or unsupported value, and onCreateView
 * nests the preference list and the header inside its own layout. Subclasses then drive the screen
 * with showLoading or showContent, bindUserInfo, bindPermissions and setActionButtons, and read
 * the result with collectSelectedPermissionIds, which needs bindPermissions to have run first.
 * onResume finishes the activity when the logged-in account is gone or differs from the one
 * captured at creation.
 */
package com.miui.cloudservice.ui.sharesdk;

import android.accounts.Account;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;

import com.miui.cloudservice.R;
import com.miui.cloudservice.sharing.model.Choice;
import com.miui.cloudservice.sharing.model.UserInfo;
import com.miui.cloudservice.stat.StatPreferenceFragment;
import com.miui.cloudservice.ui.preference.HeaderFooterWrapperPreference;
import com.miui.cloudservice.util.ResourceUtils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import share.sdk.SdkVersionUtils;
import app.mode.SelectionMode;
import app.resource.ResourceId;

import java.util.ArrayList;
import java.util.List;

import miui.accounts.ExtraAccountManager;
import miui.cloud.common.XLogger;

import miuix.androidbasewidget.widget.ProgressBar;
import miuix.preference.RadioButtonPreference;
import miuix.preference.RadioButtonPreferenceCategory;

public abstract class BaseUserInfoFragment extends StatPreferenceFragment {
    /**
     * Key of the category in share_user_info_preference that receives the permission rows. It is
     * looked up in onCreateView.
     */
    public final String categoryKey = "pref_category_preference_list";
    /**
     * Key of the HeaderFooterWrapperPreference that receives the inflated member header view.
     */
    public final String headerKey = "pref_share_member_info_header";
    /**
     * The Choice map from the last bindPermissions call. It stays null until then, so
     * collectSelectedPermissionIds must not run earlier.
     */
    private SparseArray<Choice> permissionMap;
    protected String shareAppId;
    /**
     * Context of the calling package, made in parseIntentArguments. Its resources supply the
     * permission category title by name.
     */
    protected Context businessContext;
    protected ResourceId shareResource;
    /**
     * Permission ids in display order. Position i matches the i-th row of permissionCategory,
     * which getCheckedPermissionIds relies on.
     */
    protected ArrayList<Integer> permissionIds;
    protected SelectionMode chooseMode;
    /**
     * Account captured once at creation, compared by name on every onResume.
     */
    protected Account account;
    protected int shareSdkVersion;

    private View contentView;
    private ProgressBar loadingProgress;

    private ImageView avatarView;
    private TextView nicknameView;
    private TextView familySuffixView;
    private TextView phoneNumberView;
    private TextView accountNumberView;
    private TextView extraDescriptionView;

    private PreferenceCategory preferenceList;
    /**
     * In single mode a nested RadioButtonPreferenceCategory. In multiple mode it is the same
     * object as preferenceList.
     */
    private PreferenceCategory permissionCategory;

    private Button actionButton;
    private Button extraActionButton;

    /**
     * Reads the extras in a fixed order and stops at the first bad one, finishing the host
     * activity. Fields after the failing step keep their defaults. For example, a missing
     * share_app_id leaves businessContext null, which onCreateView checks.
     */
    private void parseIntentArguments() {
        this.shareSdkVersion = this.hostActivity.getIntent().getIntExtra("share_sdk_version", 0);
        // A missing extra reads as 0. A caller asking for a higher version than this side reports
        // is refused.
        if (this.shareSdkVersion > SdkVersionUtils.getSdkVersion((Context) this.hostActivity)) {
            XLogger.loge("BaseUserInfoFragment", "SDK not support this version!");
            this.hostActivity.finish();
            return;
        }
        this.shareAppId = this.hostActivity.getIntent().getStringExtra("share_app_id");
        if (TextUtils.isEmpty(this.shareAppId)) {
            XLogger.loge("BaseUserInfoFragment", "No share app id!");
            this.hostActivity.finish();
            return;
        }
        String packageName = this.hostActivity.getIntent().getStringExtra("share_package_name");
        if (TextUtils.isEmpty(packageName)) {
            XLogger.loge("BaseUserInfoFragment", "Empty package name for create businessContext!");
            this.hostActivity.finish();
            return;
        }

        try {
            // Throws NameNotFoundException for a package that is not installed, handled by the
            // catch below.
            this.businessContext = this.hostActivity.createPackageContext(packageName, 0);
            this.shareResource = this.hostActivity.getIntent().getParcelableExtra("share_resource");
            if (this.shareResource == null) {
                XLogger.loge("BaseUserInfoFragment", "Null share resource!");
                this.hostActivity.finish();
                return;
            }

            this.permissionIds = this.hostActivity.getIntent().getIntegerArrayListExtra("share_permission_id_list");
            if (this.permissionIds == null) {
                XLogger.loge("BaseUserInfoFragment", "Null permission id list!");
                this.hostActivity.finish();
                return;
            }

            // -1 is the default and marks an absent extra.
            int chooseModeOrdinal = this.hostActivity.getIntent().getIntExtra("share_permission_choose_mode", -1);
            if (chooseModeOrdinal == -1) {
                XLogger.loge("BaseUserInfoFragment", "Invalid mode ordinal");
                this.hostActivity.finish();
                return;
            }

            // The ordinal indexes SelectionMode.values(), so the sender must use the same enum
            // order. For example, ordinal 0 picks the first constant.
            this.chooseMode = SelectionMode.values()[chooseModeOrdinal];
            // This is the last step, so no return follows the finish call.
            this.account = ExtraAccountManager.getXiaomiAccount(this.hostActivity);
            if (this.account == null) {
                XLogger.loge("BaseUserInfoFragment", "Current login xiaomi account null");
                this.hostActivity.finish();
            }
        } catch (PackageManager.NameNotFoundException e) {
            XLogger.loge("BaseUserInfoFragment", "Invalid package name for create businessContext!");
            this.hostActivity.finish();
        }
    }

    @Override
    public void onCreatePreferences(Bundle bundle, String rootKey) {
        // The XML defines the header and category preferences whose keys are looked up in
        // onCreateView.
        addPreferencesFromResource(R.xml.share_user_info_preference);
    }

    protected void showToast(String message) {
        Toast.makeText(this.hostActivity, message, Toast.LENGTH_SHORT).show();
    }

    protected void showToastAndFinish(String message) {
        showToast(message);
        this.hostActivity.finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Parsing here sets businessContext and the other fields before onCreateView reads them.
        parseIntentArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.share_sdk_user_info_fragment, container, false);
        contentView = rootView.findViewById(R.id.ll_content_view);
        loadingProgress = (ProgressBar) rootView.findViewById(R.id.loading_progress);

        ViewGroup prefContainer = (ViewGroup) rootView.findViewById(R.id.fl_pref_container);
        // The framework builds the preference list with prefContainer as parent but does not
        // attach it, so it is added by hand.
        View prefView = super.onCreateView(inflater, prefContainer, savedInstanceState);
        prefContainer.addView(prefView);

        // Inflated without a parent because the header preference takes ownership of the view.
        View headerContent = this.hostActivity.getLayoutInflater().inflate(R.layout.share_member_info_header, null, false);
        avatarView = (ImageView) headerContent.findViewById(R.id.share_member_info_avatar);
        nicknameView = (TextView) headerContent.findViewById(R.id.tv_share_member_info_nickname);
        familySuffixView = (TextView) headerContent.findViewById(R.id.tv_share_member_info_family_suffix);
        phoneNumberView = (TextView) headerContent.findViewById(R.id.tv_share_member_info_phone_number);
        accountNumberView = (TextView) headerContent.findViewById(R.id.tv_share_member_info_account_number);
        extraDescriptionView = (TextView) headerContent.findViewById(R.id.tv_share_member_info_extra_description);
        ((HeaderFooterWrapperPreference) findPreference(this.headerKey)).addView(headerContent);

        preferenceList = (PreferenceCategory) findPreference(this.categoryKey);
        // The permission title comes from businessContext, which stays null when
        // parseIntentArguments finished the activity early.
        if (this.businessContext != null) {
            preferenceList.setTitle(ResourceUtils.getStringByName(this.businessContext, "share_sdk_business_permission_title"));
        }

        actionButton = (Button) rootView.findViewById(R.id.btn_action);
        extraActionButton = (Button) rootView.findViewById(R.id.btn_extra_action);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The account is read again on every resume, so a logout or account switch made while the
        // screen was hidden ends the activity.
        Account account = ExtraAccountManager.getXiaomiAccount(this.hostActivity);
        if (account == null) {
            XLogger.loge("BaseUserInfoFragment", "Current login xiaomi account null");
            this.hostActivity.finish();
            return;
        }
        if (!TextUtils.equals(account.name, this.account.name)) {
            // 账户发生变化
            XLogger.loge("BaseUserInfoFragment", "Account changed, finish");
            this.hostActivity.finish();
        }
    }

    /**
     * Returns the checked rows, followed by every checked Choice whose index is not among the
     * displayed permissionIds, so such choices are preserved. Example: rows for ids 1 and 2 with
     * only the first checked, and Choices with index 1 and 3 both checked, give [1, 3]. Index 1 is
     * skipped in the loop because it is displayed.
     */
    protected List<Integer> collectSelectedPermissionIds() {
        List<Integer> checkedPermissionIds = getCheckedPermissionIds();
        List<Integer> allPermissionIds = new ArrayList<Integer>(checkedPermissionIds);
        for (int i = 0; i < this.permissionMap.size(); i++) {
            Choice foreignChoice = permissionMap.valueAt(i);
            if (foreignChoice.checked && !this.permissionIds.contains(foreignChoice.index)) {
                allPermissionIds.add(foreignChoice.index);
            }
        }
        return allPermissionIds;
    }

    /**
     * Casts every child to RadioButtonPreference and maps row i to permissionIds.get(i). This
     * holds because bindPermissions adds rows in that order.
     */
    private List<Integer> getCheckedPermissionIds() {
        List<Integer> result = new ArrayList<>();
        for (int i = 0; i < this.permissionCategory.getPreferenceCount(); i++) {
            RadioButtonPreference pref = (RadioButtonPreference) this.permissionCategory.getPreference(i);
            if (pref.isChecked()) {
                result.add(this.permissionIds.get(i));
            }
        }
        return result;
    }

    /**
     * showContent and showLoading keep exactly one of the content view and the progress bar
     * visible.
     */
    protected void showContent() {
        contentView.setVisibility(View.VISIBLE);
        loadingProgress.setVisibility(View.GONE);
    }

    protected void showLoading() {
        contentView.setVisibility(View.GONE);
        loadingProgress.setVisibility(View.VISIBLE);
    }

    /**
     * 绑定用户信息，传入null则显示微信分享出来的用户
     */
    protected void bindUserInfo(UserInfo userInfo, boolean showFamilySuffix, String extraDescription) {
        // In the null branch the avatar, nickname visibility and family suffix are left as they
        // were.
        if (userInfo == null) {
            nicknameView.setText(R.string.share_sdk_user_info_wechat_user);
            phoneNumberView.setVisibility(View.GONE);
            accountNumberView.setVisibility(View.GONE);
        } else {
            if (TextUtils.isEmpty(userInfo.avatarUrl)) {
                avatarView.setImageResource(R.drawable.contact_avatar_default);
            } else {
                // Picasso loads asynchronously. The default avatar shows while loading and on
                // error, and the circle transform is applied before display.
                RequestCreator requestCreator = Picasso.get().load(userInfo.avatarUrl);
                requestCreator.placeholder(R.drawable.contact_avatar_default);
                requestCreator.error(R.drawable.contact_avatar_default);
                requestCreator.transform(new CircleAvatarTransform(this));
                requestCreator.into(avatarView);
            }
            nicknameView.setVisibility(TextUtils.isEmpty(userInfo.nickname) ? View.GONE : View.VISIBLE);
            nicknameView.setText(TextUtils.isEmpty(userInfo.nickname) ? "" : userInfo.nickname);
            // A null phone number hides the line. An empty one shows a hint in the warning color,
            // and any other value fills the phone format string.
            if (userInfo.phoneNumber == null) {
                phoneNumberView.setVisibility(View.GONE);
            } else {
                phoneNumberView.setVisibility(View.VISIBLE);
                if (userInfo.phoneNumber.isEmpty()) {
                    String hint = getString(R.string.share_sdk_user_info_no_bind_phone_number);
                    SpannableString spanStr = new SpannableString(hint);
                    spanStr.setSpan(
                            new ForegroundColorSpan(this.hostActivity.getColor(R.color.share_sdk_warning_color)),
                            0, hint.length(),
                            Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    phoneNumberView.setText(spanStr);
                } else {
                    phoneNumberView.setText(getString(R.string.share_sdk_user_info_phone_number, userInfo.phoneNumber));
                }
            }
            accountNumberView.setVisibility(View.VISIBLE);
            // Without an account id, the warning hint is shown only when a phone number exists.
            // With neither an account id nor a phone number, the activity shows a toast and
            // finishes.
            if (TextUtils.isEmpty(userInfo.accountId)) {
                if (!TextUtils.isEmpty(userInfo.phoneNumber)) {
                    String hint = getString(R.string.share_sdk_user_info_no_account_id);
                    SpannableString spanStr = new SpannableString(hint);
                    spanStr.setSpan(
                            new ForegroundColorSpan(this.hostActivity.getColor(R.color.share_sdk_warning_color)),
                            0, hint.length(),
                            Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    accountNumberView.setText(spanStr);
                } else {
                    XLogger.loge("BaseUserInfoFragment", "Illegal user state : no xiaomiId or phone number");
                    showToastAndFinish("Illegal user state : no xiaomiId or phone number");
                }
            } else {
                accountNumberView.setText(getString(R.string.share_sdk_user_info_account_id, userInfo.accountId));
            }
            // This only ever makes the suffix visible. A false flag does not hide a suffix shown
            // by an earlier call.
            if (showFamilySuffix) {
                familySuffixView.setVisibility(View.VISIBLE);
            }
        }

        // Runs for both branches, so the extra description also shows beside the null-user
        // placeholder.
        if (TextUtils.isEmpty(extraDescription)) {
            extraDescriptionView.setVisibility(View.GONE);
        } else {
            extraDescriptionView.setVisibility(View.VISIBLE);
            extraDescriptionView.setText(extraDescription);
        }
    }

    abstract protected void onHeaderClick();

    /**
     * One listener instance is shared by every permission row.
     */
    private final Preference.OnPreferenceClickListener selectionListener = new HeaderClickListener(this);

    /**
     * Rebuilds the rows from scratch each call. permissionNames and permissionMaps are keyed by
     * permission id. A row with a Choice is enabled only when both enabled and changeable are
     * true, and it takes the Choice's checked state. Example: enabled true with changeable false
     * gives a disabled row. A row without a Choice follows enabled and keeps the row's default
     * checked state.
     */
    protected void bindPermissions(
            SparseArray<String> permissionNames,
            boolean enabled,
            SparseArray<Choice> permissionMaps) {
        permissionMap = permissionMaps;
        preferenceList.removeAll();
        switch (chooseMode) {
            // Rows go into a nested RadioButtonPreferenceCategory whose header layout is empty, so
            // no second title appears.
            case MODE_SINGLE:
                permissionCategory = new RadioButtonPreferenceCategory(this.hostActivity);
                permissionCategory.setLayoutResource(R.layout.miuix_preference_category_layout_empty);
                preferenceList.addPreference(permissionCategory);
                for (int i = 0; i < this.permissionIds.size(); ++i) {
                    int index = this.permissionIds.get(i);
                    String name = permissionNames.get(index);
                    RadioButtonPreference rbPref = new RadioButtonPreference(this.getContext());
                    rbPref.setLayoutResource(R.layout.miuix_preference_radiobutton_two_state_background);
                    rbPref.setTitle(name);
                    rbPref.setEnabled(enabled);
                    Choice permissionChoice = permissionMaps.get(index);
                    if (permissionChoice != null) {
                        rbPref.setEnabled(enabled && permissionChoice.changeable);
                        rbPref.setChecked(permissionChoice.checked);
                    }
                    rbPref.setOnPreferenceClickListener(selectionListener);
                    permissionCategory.addPreference(rbPref);
                }
                break;
            case MODE_MULTIPLE:
                // Rows are added straight to preferenceList, which permissionCategory now aliases.
                // getCheckedPermissionIds then walks preferenceList's children.
                permissionCategory = preferenceList;
                for (int i = 0; i < this.permissionIds.size(); ++i) {
                    int index = this.permissionIds.get(i);
                    String name = permissionNames.get(index);
                    RadioButtonPreference rbPref = new RadioButtonPreference(this.getContext());
                    rbPref.setLayoutResource(R.layout.miuix_preference_radiobutton_two_state_background);
                    rbPref.setTitle(name);
                    rbPref.setEnabled(enabled);
                    Choice permission = permissionMaps.get(index);
                    if (permission != null) {
                        rbPref.setEnabled(enabled && permission.changeable);
                        rbPref.setChecked(permission.checked);
                    }
                    rbPref.setOnPreferenceClickListener(selectionListener);
                    permissionCategory.addPreference(rbPref);
                }
                break;
            // Any other mode adds no rows and leaves permissionCategory as it was.
            default:
                break;
        }
    }

    /**
     * Each button is handled the same way. Empty text hides it, and a null listener disables it. A
     * button can therefore be visible but disabled, or enabled while hidden.
     */
    protected void setActionButtons(
            String actionBtnText,
            View.OnClickListener actionBtnListener,
            String extraBtnText,
            View.OnClickListener extraBtnListener) {
        if (TextUtils.isEmpty(actionBtnText)) {
            actionButton.setVisibility(View.GONE);
        } else {
            actionButton.setVisibility(View.VISIBLE);
            actionButton.setText(actionBtnText);
        }
        actionButton.setEnabled(actionBtnListener != null);
        actionButton.setOnClickListener(actionBtnListener);

        if (TextUtils.isEmpty(extraBtnText)) {
            extraActionButton.setVisibility(View.GONE);
        } else {
            extraActionButton.setVisibility(View.VISIBLE);
            extraActionButton.setText(extraBtnText);
        }
        extraActionButton.setEnabled(extraBtnListener != null);
        extraActionButton.setOnClickListener(extraBtnListener);
    }

    @Override
    protected String getStatPageName() {
        return "BaseUserInfoFragment";
    }
}
