/*
 * Hosts a single SearchUserInfoFragment and builds the Intent that launches it. createIntent packs
 * the sharing parameters, the looked-up UserInfo and the raw query text as extras under fixed
 * keys; the default-checked permission list is appended only when the SDK version is 20 or higher.
 * onCreate looks the fragment up by its class-name tag and adds a new one only if none exists, so
 * a recreated activity keeps its restored fragment.
 */
package com.miui.cloudservice.ui.sharesdk;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.mode.SelectionMode;
import app.resource.ChannelParamsFiller;
import app.resource.ResourceId;
import com.miui.cloudservice.sharing.model.UserInfo;
import com.miui.cloudservice.stat.StatAppCompatActivity;

import java.util.ArrayList;

/**
 * 仅用来承载{@link SearchUserInfoFragment}。
 * 使用本Activity时需要通过
 * {@link #createIntent(Context, int, String, String, ResourceId, ArrayList, SelectionMode, ChannelParamsFiller, UserInfo, String, boolean, ArrayList)}
 * 创建Intent。
 */
public class SearchUserInfoActivity extends StatAppCompatActivity {
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        FragmentManager fm = getSupportFragmentManager();
        String tag = SearchUserInfoFragment.class.getName();
        SearchUserInfoFragment fragment = (SearchUserInfoFragment) fm.findFragmentByTag(tag);
        // After a configuration change the framework has already restored the fragment under this
        // tag, so a second add would duplicate it.
        if (fragment == null) {
            fragment = new SearchUserInfoFragment();
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(android.R.id.content, fragment, tag);
            ft.commit();
        }
    }

    public static Intent createIntent(Context context, int sdkVersion, String callingPackage, String businessApp, ResourceId resourceId,
        ArrayList<Integer> permissionIds, SelectionMode mode, ChannelParamsFiller serverExtension, UserInfo info,
        String queryContent, boolean isFamilyMember, ArrayList<Integer> defaultCheckedPermissionIds) {
        Intent intent = buildBaseIntent(context, sdkVersion, callingPackage, businessApp, resourceId, permissionIds, mode,
                serverExtension, info, queryContent, isFamilyMember);
        // Version gate: at version 19 the list is dropped even when it is non-null, and the extra
        // is simply missing from the Intent.
        if(sdkVersion >= 20) {
            intent.putIntegerArrayListExtra("share_permission_default_checked_permission_id_list", defaultCheckedPermissionIds);
        }

        return intent;
    }

    @Override
    public String getPageName() {
        return "SearchUserInfoActivity";
    }

    private static Intent buildBaseIntent(Context context, int sdkVersion, String callingPackage, String businessApp, ResourceId resourceId,
            ArrayList<Integer> permissionIds, SelectionMode mode,
            ChannelParamsFiller serverExtension, UserInfo info, String queryContent, boolean isFamilyMember) {
        Intent intent = new Intent(context, SearchUserInfoActivity.class);
        intent.putExtra("share_sdk_version", sdkVersion);
        intent.putExtra("share_app_id", callingPackage);
        intent.putExtra("share_package_name", businessApp);
        intent.putExtra("share_resource", resourceId);
        intent.putIntegerArrayListExtra("share_permission_id_list", permissionIds);
        // Stored as an ordinal, so the value depends on SelectionMode's declaration order; a null
        // mode throws NullPointerException.
        intent.putExtra("share_permission_choose_mode", mode.ordinal());
        intent.putExtra("share_server_extension", serverExtension);
        intent.putExtra("share_user_info", info);
        // The user's search text goes under the id-value key, alongside the UserInfo resolved for
        // it.
        intent.putExtra("share_id_value", queryContent);
        intent.putExtra("share_is_family_member", isFamilyMember);

        return intent;
    }
}
