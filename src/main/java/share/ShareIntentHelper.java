/*
 * Packs a share request into an intent for ShareEntranceActivity: the SDK version from
 * SdkVersionUtils, the caller's app id and package, the resource, two permission id lists, the
 * selection mode and the server extension, each under its share_* key. toList turns int arrays
 * into the Integer lists that putIntegerArrayListExtra needs.
 */
package share;

import android.content.Context;
import android.content.Intent;

import com.miui.cloudservice.ui.sharesdk.ShareEntranceActivity;

import app.mode.SelectionMode;
import app.resource.ChannelParamsFiller;
import app.resource.ResourceId;

import java.util.ArrayList;

import share.sdk.SdkVersionUtils;

/**
 * Builds the intent that opens the share entrance with the share_* extras it reads.
 */
public class ShareIntentHelper {
    public static int getShareVersion(Context context) {
        return SdkVersionUtils.getSdkVersion(context);
    }

    public static Intent createShareIntent(Context context, String appId, String packageName,
            ResourceId resource, ArrayList<Integer> permissionIds, SelectionMode mode,
            ChannelParamsFiller serverExtension, ArrayList<Integer> defaultCheckedPermissionIds) {
        Intent intent = new Intent(context, ShareEntranceActivity.class);
        intent.putExtra("share_sdk_version", getShareVersion(context));
        intent.putExtra("share_app_id", appId);
        intent.putExtra("share_package_name", packageName);
        intent.putExtra("share_resource", resource);
        intent.putIntegerArrayListExtra("share_permission_id_list", permissionIds);
        // The mode travels as its ordinal, so the receiver must map it back with the same enum
        // order, and reordering SelectionMode changes the meaning of sent values.
        intent.putExtra("share_permission_choose_mode", mode.ordinal());
        intent.putExtra("share_server_extension", serverExtension);
        intent.putIntegerArrayListExtra("share_permission_default_checked_permission_id_list", defaultCheckedPermissionIds);
        return intent;
    }

    /**
     * A null array gives an empty list rather than null.
     */
    public static ArrayList<Integer> toList(int[] values) {
        ArrayList<Integer> list = new ArrayList<>();
        if (values != null) {
            for (int value : values) {
                list.add(value);
            }
        }
        return list;
    }
}
