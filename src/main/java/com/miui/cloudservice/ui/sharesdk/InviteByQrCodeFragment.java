/*
 * Shows a QR code for a share link, along with its expiry time and the signed-in account's name
 * and avatar. onCreate reads the intent extras, the calling app's package context and the current
 * account, and finishes the host when any is missing. onCreateView then fills two preferences from
 * the XML screen: the QR bitmap is drawn into an inflated view, and an avatar query's result is
 * later set on the title preference. onResume finishes the page if the account is gone or has
 * changed since creation. The avatar task is cancelled with the view.
 */
package com.miui.cloudservice.ui.sharesdk;

import android.accounts.Account;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.miui.cloudservice.R;
import com.miui.cloudservice.sharing.model.Result;
import com.miui.cloudservice.sharing.model.UserInfo;
import com.miui.cloudservice.stat.StatPreferenceFragment;
import com.miui.cloudservice.task.QueryUserBasicInfoTask;
import com.miui.cloudservice.ui.preference.HeaderFooterWrapperPreference;
import com.miui.cloudservice.util.CloudHelper;
import com.miui.cloudservice.util.QrCodeGenerator;
import com.miui.cloudservice.util.ResourceUtils;
import com.miui.cloudservice.util.TaskExecutors;
import com.miui.cloudservice.util.TimeFormatter;

import java.lang.ref.WeakReference;

import miui.accounts.ExtraAccountManager;
import miui.cloud.common.XLogger;

public class InviteByQrCodeFragment extends StatPreferenceFragment {

    /**
     * Context of the calling app's package, used so the invite title string is looked up by name
     * in that app's resources.
     */
    private Context businessContext;
    private String qrCodeLink;
    private String shareAppId;
    /**
     * Defaults to 0 when the extra is absent; it is only formatted for display by
     * TimeFormatter.formatElapsed.
     */
    private long expireTime;
    /**
     * Captured in onCreate; onResume compares its name with the current account to detect a
     * switch.
     */
    private Account xiaomiAccount;
    private QrCodeUserInfoPreference userInfoPreference;
    private AvatarTask avatarTask;
    private final String scanQrCodePrefKey = "pref_scan_qr_code";
    private final String qrCodeTitlePrefKey = "pref_qr_code_title";

    public InviteByQrCodeFragment() {
    }

    private void showAvatar(String avatarUrl) {
        userInfoPreference.setAvatarUrl(avatarUrl);
    }

    private void cancelAvatarTask() {
        if (avatarTask != null) {
            avatarTask.cancel(false);
            avatarTask = null;
        }
    }

    /**
     * Each failed check finishes the host and returns, so later extras are not read. An empty link
     * throws instead, and the account check comes last, so it needs no return.
     */
    private void parseIntentArgs() {
        shareAppId = hostActivity.getIntent().getStringExtra("share_app_id");
        if (TextUtils.isEmpty(shareAppId)) {
            XLogger.loge("InviteByQrCodeFragment", "No share app id!");
            hostActivity.finish();
            return;
        }

        String businessPackage = hostActivity.getIntent().getStringExtra("share_package_name");
        if (TextUtils.isEmpty(businessPackage)) {
            XLogger.loge("InviteByQrCodeFragment", "BusinessPackageName is needed!");
            hostActivity.finish();
            return;
        }

        try {
            businessContext = hostActivity.createPackageContext(businessPackage, 0);
        } catch (PackageManager.NameNotFoundException e) {
            Toast.makeText(hostActivity, "Invalid package name for create businessContext!", Toast.LENGTH_SHORT).show();
            hostActivity.finish();
            return;
        }

        qrCodeLink = hostActivity.getIntent().getStringExtra("share_qr_code_link");
        if (TextUtils.isEmpty(qrCodeLink)) {
            throw new IllegalArgumentException("Empty url can not generate qr code!");
        }

        expireTime = hostActivity.getIntent().getLongExtra("share_qr_code_expire_time", 0);
        xiaomiAccount = ExtraAccountManager.getXiaomiAccount(hostActivity);
        if (null == xiaomiAccount) {
            XLogger.loge("InviteByQrCodeFragment", "Current login xiaomi account null");
            hostActivity.finish();
        }
    }

    private void showQrCode() {
        String displayName = CloudHelper.getAccountDisplayName(hostActivity);
        // Relies on onCreatePreferences having already added the XML screen; otherwise
        // findPreference would return null for these keys.
        userInfoPreference = (QrCodeUserInfoPreference) findPreference(qrCodeTitlePrefKey);
        // The title resource is looked up by name in the calling app's context rather than this
        // app's resources.
        userInfoPreference.setInviteTitle(ResourceUtils.getStringByName(businessContext, "share_sdk_business_qr_code_invite_title"));
        // The description is formatted with the account display name from CloudHelper.
        userInfoPreference.setDescription(getString(R.string.share_sdk_qr_code_description, displayName));
        HeaderFooterWrapperPreference scanQrCodePref = (HeaderFooterWrapperPreference) findPreference(scanQrCodePrefKey);
        View item = hostActivity.getLayoutInflater().inflate(R.layout.view_share_info_qr_code, null, false);

        ImageView qrCodeIv = item.findViewById(R.id.iv_share_info_qr_code);
        // getDimension yields pixels as a float, which is truncated; using it for both sides gives
        // a square bitmap.
        int imageSize = (int) getContext().getResources().getDimension(R.dimen.share_sdk_qr_code_image_size);
        Bitmap qrCode = QrCodeGenerator.createQrCode(qrCodeLink, imageSize, imageSize);
        // A null bitmap finishes the host, but the expiry text is still set and the view still
        // added below.
        if (qrCode == null) {
            XLogger.loge("InviteByQrCodeFragment", "generate QR code error, finish");
            hostActivity.finish();
        } else {
            qrCodeIv.setImageBitmap(qrCode);
        }

        TextView expireTimeTv = item.findViewById(R.id.tv_qr_code_expire_time);
        expireTimeTv.setText(getString(R.string.share_sdk_qr_code_expire_time, TimeFormatter.formatElapsed(hostActivity, expireTime)));
        scanQrCodePref.addView(item);
    }

    private void loadAvatar() {
        // The account name doubles as the user id for the info query.
        avatarTask = new AvatarTask(this, shareAppId, xiaomiAccount.name);
        avatarTask.executeOnExecutor(TaskExecutors.primaryPool);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        parseIntentArgs();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Skipped when parseIntentArgs finished the page, as the fields they need may be null.
        if (!hostActivity.isFinishing()) {
            showQrCode();
            loadAvatar();
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        cancelAvatarTask();
    }

    @Override
    public void onResume() {
        super.onResume();
        // If the user switched from account A to B while the page was in the background, the names
        // differ and the page closes, so it never shows a QR code for the wrong account.
        Account curXMAccount = ExtraAccountManager.getXiaomiAccount(hostActivity);
        if (null == curXMAccount) {
            XLogger.loge("InviteByQrCodeFragment", "Current login xiaomi account null");
            hostActivity.finish();
        } else if (!TextUtils.equals(curXMAccount.name, xiaomiAccount.name)) {
            XLogger.loge("InviteByQrCodeFragment", "Account changed, finish");
            hostActivity.finish();
        }
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        addPreferencesFromResource(R.xml.invite_by_qr_code_preference);
    }

    @Override
    protected String getStatPageName() {
        return "InviteByQrCodeFragment";
    }

    /**
     * Fetches the account's basic info and shows only its avatar. A missing URL or a failed query
     * is just logged, and the QR code stays usable without an avatar.
     */
    private static class AvatarTask extends QueryUserBasicInfoTask {
        private WeakReference<InviteByQrCodeFragment> fragmentRef;

        public AvatarTask(InviteByQrCodeFragment fragment, String appId, String userId) {
            super(appId, userId);
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        protected void onPostExecute(Result<UserInfo> result) {
            // The base class handling runs first; the fragment may already be gone, which the weak
            // reference check below covers.
            super.onPostExecute(result);
            InviteByQrCodeFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }
            if (result.success) {
                String avatarUrl = result.value.avatarUrl;
                if (avatarUrl != null) {
                    fragment.showAvatar(avatarUrl);
                } else {
                    XLogger.logi("InviteByQrCodeFragment", "no user avatar");
                }
            } else {
                XLogger.loge("InviteByQrCodeFragment", result);
            }
        }
    }
}
