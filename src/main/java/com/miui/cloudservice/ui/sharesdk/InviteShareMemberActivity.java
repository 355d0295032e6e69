/*
 * Hosts a single InviteShareMemberFragment and builds the Intent that starts it. Callers pass
 * every sharing parameter through createIntent, which packs them as extras under fixed keys; the
 * default-checked permission list is attached only for SDK version 20 or later. onCreate adds the
 * fragment only when none with the same tag exists, so an activity recreated from saved state
 * reuses the restored fragment instead of stacking a second one.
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
import com.miui.cloudservice.stat.StatAppCompatActivity;

import java.util.ArrayList;

/**
 * 仅用来承载{@link InviteShareMemberFragment}。
 * 使用本Activity时需要通过{@link #createIntent(Context, int, String, String, ResourceId, ArrayList, SelectionMode, ChannelParamsFiller, boolean, ArrayList)}
 * 创建Intent。
 */
public class InviteShareMemberActivity extends StatAppCompatActivity {
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        FragmentManager fm = getSupportFragmentManager();
        String tag = InviteShareMemberFragment.class.getName();
        InviteShareMemberFragment fragment = (InviteShareMemberFragment) fm.findFragmentByTag(tag);
        // After recreation the framework has already restored the fragment under this tag, and
        // adding it again would put two copies in the content view.
        if (fragment == null) {
            fragment = new InviteShareMemberFragment();
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(android.R.id.content, fragment, tag);
            ft.commit();
        }
    }

    public static Intent createIntent(Context context, int sdkVersion, String callingPackage, String businessApp, ResourceId resourceId,
            ArrayList<Integer> permissionIds, SelectionMode mode, ChannelParamsFiller serverExtension, boolean isFamilyMember, ArrayList<Integer> defaultCheckedPermissionIds) {
        Intent intent = buildBaseIntent(context, sdkVersion, callingPackage, businessApp, resourceId, permissionIds, mode,
                serverExtension, isFamilyMember);
        // Below version 20 the extra is left out entirely; for example, a version 19 caller's list
        // is dropped even when it is non-null.
        if(sdkVersion >= 20) {
            intent.putIntegerArrayListExtra("share_permission_default_checked_permission_id_list", defaultCheckedPermissionIds);
        }
        return intent;
    }

    @Override
    public String getPageName() {
        return "InviteShareMemberActivity";
    }

    private static Intent buildBaseIntent(Context context, int sdkVersion, String callingPackage, String businessApp, ResourceId resourceId,
            ArrayList<Integer> permissionIds, SelectionMode mode,
            ChannelParamsFiller serverExtension, boolean isFamilyMember) {
        Intent intent = new Intent(context, InviteShareMemberActivity.class);
        intent.putExtra("share_sdk_version", sdkVersion);
        intent.putExtra("share_app_id", callingPackage);
        intent.putExtra("share_package_name", businessApp);
        intent.putExtra("share_resource", resourceId);
        intent.putIntegerArrayListExtra("share_permission_id_list", permissionIds);
        // The mode travels as its ordinal, so the stored int depends on SelectionMode's
        // declaration order; a null mode throws NullPointerException here.
        intent.putExtra("share_permission_choose_mode", mode.ordinal());
        intent.putExtra("share_server_extension", serverExtension);
        intent.putExtra("share_is_family_member", isFamilyMember);

        return intent;
    }
}
