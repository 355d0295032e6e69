/*
 * Gathers runtime-permission checks and requests, the system permission-disclosure screens, and
 * the permission dialogs. For the Korea permission screen, buildPermissionGroups joins four
 * parallel resource arrays into entries, buildPermissionIntent attaches them only when some
 * activity resolves the action, and the start methods launch it for a result and then record a
 * "shown" flag. The find-device and sync declare screens go through buildPermissionDeclareIntent,
 * which targets the security center package and carries permission, description and purpose
 * extras. The "shown" flag and the other agreement flags all live as booleans in the private
 * "permission_sp_values" preferences file, read by isPermissionFlagSet and written with
 * synchronous commits.
 */
package com.miui.cloudservice.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.LauncherApps;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.os.Build;
import android.os.Process;
import android.text.TextUtils;
import android.util.ArraySet;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.miui.cloudservice.R;
import com.miui.cloudservice.model.RuntimePermissionsModel;
import com.miui.cloudservice.sharing.ProviderPermissions;

import app.sync.util.FindDeviceSupport;

import miui.cloud.common.XLogger;
import miuix.appcompat.app.AlertDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class PermissionUtils {
    public static boolean needsPermission(Context context, String permission) {
        // Returns true when the permission has no provider flag key, or when its key (the first
        // permission the provider needs) exists but the stored flag is unset. Only a mapped permission whose flag was saved as true counts
        // as not needed.
        return !ProviderPermissions.providerPermissions.containsKey(permission) || !isPermissionFlagSet(context, ProviderPermissions.providerPermissions.get(permission)[0]);
    }

    /**
     * Does nothing below API 23, where permissions are granted at install. A null host or an empty
     * array skips the request. The array itself must not be null, since its length is read first.
     * Results arrive in the host's permission-result callback, tagged with requestCode.
     */
    public static void requestRuntimePermissions(Activity host, String[] permissions, int requestCode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Log.v("PermissionUtils", "requestPermissions: permissions");
            if (host != null && permissions.length != 0) {
                Log.v("PermissionUtils", "requestPermissions: request");
                ActivityCompat.requestPermissions(host, permissions, requestCode);
            }
        }
    }

    /**
     * Unlike the Activity overload, this one has no null or empty check. Results go to the
     * fragment's own permission-result callback.
     */
    public static void requestRuntimePermissions(Fragment rf, String[] permissions, int requestCode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            rf.requestPermissions(permissions, requestCode);
        }
    }

    /**
     * Checks the provider's permission list from ProviderPermissions.getPermissions. Below API 23
     * there are no runtime grants, so the answer is false.
     */
    public static boolean shouldRequestKoreaPermissions(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return shouldRequestPermissions(context, ProviderPermissions.getPermissions(context));
        }
        return false;
    }

    /**
     * Returns true at the first non-empty permission that RuntimePermission.hasPermission reports
     * as not held, and false otherwise. A null context or an empty array also gives false.
     */
    public static boolean shouldRequestPermissions(Context context, String[] permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Log.v("PermissionUtils", "shouldRequestPermissions: permissions");
            if (context != null && permissions.length != 0) {
                for (String permission : permissions) {
                    // Empty entries are skipped, not treated as missing. For example, {"", granted
                    // A, denied B} returns true on B, while {"", granted A} returns false.
                    if (!TextUtils.isEmpty(permission) && !miui.cloud.os.RuntimePermission.hasPermission(context, permission)) {
                        Log.v("PermissionUtils", "shouldRequestPermissions: true");
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public static boolean isKoreaPermissionShown(Context context) {
        // A missing key reads as false, so on a fresh install the screen counts as never shown.
        SharedPreferences sp = context.getSharedPreferences("permission_sp_values", Context.MODE_PRIVATE);
        return sp.getBoolean("key_show_korea_permission", false);
    }

    private static void setKoreaPermissionShown(Context context, boolean isShow) {
        SharedPreferences sp = context.getSharedPreferences("permission_sp_values", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("key_show_korea_permission", isShow);
        // commit() writes synchronously, so the flag is on disk before a caller can check it
        // again.
        editor.commit();
    }

    public static boolean startPermissionActivityIfNeeded(Activity activity, int requestCode) {
        // Once the screen has been launched, later calls return false without building an intent.
        if (isKoreaPermissionShown(activity)) {
            return false;
        }
        return startPermissionActivity(activity, requestCode);
    }

    /**
     * Launches the screen even if it was shown before. Returns false, leaving the flag untouched,
     * when no activity handles the intent.
     */
    public static boolean startPermissionActivity(Activity activity, int requestCode) {
        Intent intent = buildPermissionIntent(activity);
        if (intent == null) {
            return false;
        }
        activity.startActivityForResult(intent, requestCode);
        // The flag is set only after a successful launch, so a device without the screen keeps
        // retrying on later calls and keeps getting false.
        setKoreaPermissionShown(activity, true);
        return true;
    }

    /**
     * Fragment form of startPermissionActivityIfNeeded. The fragment must be attached, because its
     * activity supplies the preferences, the resources and the package name. The result is
     * delivered to the fragment.
     */
    public static boolean startPermissionActivityForFragment(Fragment fragment, int requestCode) {
        if (isKoreaPermissionShown(fragment.getActivity())) {
            return false;
        }
        Intent intent = buildPermissionIntent(fragment.getActivity());
        if (intent == null) {
            return false;
        }
        fragment.startActivityForResult(intent, requestCode);
        setKoreaPermissionShown(fragment.getActivity(), true);
        return true;
    }

    private static ArrayList<String> buildPermissionGroups(Context context) {
        ArrayList<String> permissions = new ArrayList<>();
        String[] groups = context.getResources().getStringArray(R.array.korea_permission_groups);
        String[] tags = context.getResources().getStringArray(R.array.korea_permission_group_tags);
        String[] names = context.getResources().getStringArray(R.array.korea_permission_groups_names);
        String[] descriptions = context.getResources().getStringArray(R.array.korea_permission_groups_descriptions);
        // The four arrays are read by the same index, and only groups bounds the loop, so the
        // other three must each have at least as many entries. For example, group "g", tag "t",
        // name "n" and description "d" become "g@t@n@d".
        for (int i = 0; i < groups.length; i++) {
            permissions.add(groups[i] + "@" + tags[i] + "@" + names[i] + "@" + descriptions[i]);
        }
        return permissions;
    }

    /**
     * Returns false without launching when the security center package has no activity for the
     * declare action.
     */
    private static boolean startPermissionDeclareActivity(Activity activity, String[] permissions, String[] descriptions, String allPurpose, int requestCode) {
        Intent intent = buildPermissionDeclareIntent(activity, permissions, descriptions, allPurpose);
        if (intent == null) {
            return false;
        }
        activity.startActivityForResult(intent, requestCode);
        return true;
    }

    private static Intent buildPermissionIntent(Context context) {
        Intent filterIntent = new Intent("miui.intent.action.APP_PERMISSION_USE");
        filterIntent.putStringArrayListExtra("extra_main_permission_groups", buildPermissionGroups(context));
        filterIntent.putExtra("extra_pkgname", context.getPackageName());
        // Resolving before returning lets callers treat null as "screen not available" instead of
        // hitting an exception from startActivityForResult.
        if (context.getPackageManager().resolveActivity(filterIntent, 0) != null) {
            return filterIntent;
        }
        XLogger.info("PermissionUtils", "permission activity not find");
        return null;
    }

    private static Intent buildPermissionDeclareIntent(Context context, String[] permissions, String[] descriptions, String allPurpose) {
        Intent filterIntent = new Intent("miui.intent.action.SYSTEM_PERMISSION_DECLARE");
        filterIntent.setPackage("com.miui.securitycenter");
        // setPackage limits the lookup to the security center package. The extras are attached
        // only when at least one activity matches; otherwise the method returns null.
        boolean hasActivities = context.getPackageManager().queryIntentActivities(filterIntent, 0).size() > 0;
        if (hasActivities) {
            filterIntent.putExtra("app_name", context.getResources().getString(R.string.app_name));
            filterIntent.putExtra("all_purpose", allPurpose);
            filterIntent.putExtra("use_network", true);
            filterIntent.putExtra("mandatory_permission", true);
            filterIntent.putExtra("show_read_phone", true);
            filterIntent.putExtra("runtime_perm", permissions);
            filterIntent.putExtra("runtime_perm_desc", descriptions);
            filterIntent.putExtra("user_agreement", "app://com.miui.cloudservice.user_agreement.license");
            filterIntent.putExtra("privacy_policy", "app://com.miui.cloudservice.gdpr.license");
            if (DisplayUtils.isTabletOrMultiDisplay()) {
                IntentUtils.prepareIntent(filterIntent);
            }
            return filterIntent;
        }
        return null;
    }

    /**
     * Opens the system app-details settings page for this activity's own component, in the current
     * user profile, through LauncherApps rather than a settings intent.
     */
    public static void openAppDetailsSettings(Activity activity) {
        ((LauncherApps) activity.getSystemService(Context.LAUNCHER_APPS_SERVICE)).startAppDetailsActivity(activity.getComponentName(), Process.myUserHandle(), null, null);
    }

    public static boolean showFindDeviceDialog(Activity activity, int requestCode) {
        // Once the find-device compliance flag is stored as true, no screen is launched. This
        // method never sets that flag itself.
        if (isPermissionFlagSet(activity, "key_user_agree_finddevice_compliance_permission")) {
            return false;
        }
        String[] permissions = activity.getResources().getStringArray(R.array.privacy_dialog_finddevice_runtime_perm);
        String[] permissionDescs = activity.getResources().getStringArray(R.array.privacy_dialog_finddevice_runtime_perm_desc_new);
        // The tablet and phone builds show different purpose texts. The permission and description
        // arrays are passed through unchanged.
        int allPurposeResId = miui.os.Build.IS_TABLET ? R.string.privacy_dialog_finddevice_all_purpose_pad : R.string.privacy_dialog_finddevice_all_purpose_phone;
        return startPermissionDeclareActivity(activity, permissions, permissionDescs, activity.getResources().getString(allPurposeResId), requestCode);
    }

    /**
     * Labels each permission by its group when it has one, otherwise by its own label. If the
     * permission name is unknown or the label is empty, the raw name is used instead. The ArraySet
     * removes duplicates, so two permissions in the same group produce that group's label once.
     * The join order follows the set's iteration order, which need not match the input order.
     */
    public static String getPermissionLabels(Context context, String[] permissions) {
        String permissionLabel;
        PackageManager pkgManager = context.getPackageManager();
        Set<String> permissionLabels = new ArraySet<>();
        for (String permName : permissions) {
            try {
                PermissionInfo permInfo = pkgManager.getPermissionInfo(permName, 0);
                String permGroup = permInfo.group;
                if (!TextUtils.isEmpty(permGroup)) {
                    permissionLabel = pkgManager.getPermissionGroupInfo(permGroup, 0).loadLabel(pkgManager).toString();
                } else {
                    permissionLabel = permInfo.loadLabel(pkgManager).toString();
                }
            } catch (PackageManager.NameNotFoundException e) {
                XLogger.loge("PermissionUtils", e);
                permissionLabel = null;
            }
            if (TextUtils.isEmpty(permissionLabel)) {
                permissionLabel = permName;
            }
            permissionLabels.add(permissionLabel);
        }
        return TextUtils.join(", ", permissionLabels.toArray());
    }

    /**
     * True when every runtime permission the authority's data needs is granted; an authority with
     * none listed needs no check.
     */
    public static boolean isPermissionGrantedOrNeedNotCheck(Context context, String authority) {
        String[] permissions = RuntimePermissionsModel.getPermissionOfAuthority(authority);
        if (permissions != null) {
            for (String permission : permissions) {
                // A single denied permission is enough to return false. A null list from the model
                // falls through to true.
                if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    public static boolean isPermissionFlagSet(Context context, String flagType) {
        SharedPreferences shareprefs = context.getSharedPreferences("permission_sp_values", Context.MODE_PRIVATE);
        // A key that was never written reads as false.
        boolean ret = shareprefs.getBoolean(flagType, false);
        return ret;
    }

    public static void setPermissionFlag(Context context, String key, boolean value) {
        // Commits synchronously, so isPermissionFlagSet sees the new value as soon as this
        // returns.
        context.getSharedPreferences("permission_sp_values", Context.MODE_PRIVATE).edit().putBoolean(key, value).commit();
    }

    /**
     * Keeps the sync permission, title and description arrays index-aligned by dropping the same
     * positions from each. On non-tablets the input array is returned as is. On tablets, indices 1
     * and 2 are dropped without SIM support, and indices 3 and 4 without a contacts app. When both
     * pairs are dropped, the input needs at least five entries, or the result size goes negative.
     */
    private static String[] filterPermissionsByRegion(Context context, String[] orgPems) {
        if (!miui.os.Build.IS_TABLET) {
            return orgPems;
        }
        int length = orgPems.length;
        List<Integer> kickids = new ArrayList<>();
        if (!FindDeviceSupport.isSimSupported(context)) {
            kickids.add(1);
            kickids.add(2);
        }
        if (!TelephonyUtils.isContactsInstalled(context)) {
            kickids.add(3);
            kickids.add(4);
        }
        // The dropped indices are distinct, so the size is exact. For example, with six entries
        // and both pairs dropped, the result has two entries: the originals at positions 0 and 5.
        String[] retPems = new String[length - kickids.size()];
        int k_id = 0;
        for (int i = 0; i < length; i++) {
            if (!kickids.contains(Integer.valueOf(i))) {
                retPems[k_id] = orgPems[i];
                k_id++;
            }
        }
        return retPems;
    }

    private static String[] getSyncRuntimePermissions(Context context) {
        return filterPermissionsByRegion(context, context.getResources().getStringArray(R.array.privacy_dialog_sync_runtime_perm));
    }

    public static String[] getSyncRuntimePermissionTitles(Context context) {
        return filterPermissionsByRegion(context, context.getResources().getStringArray(R.array.privacy_dialog_sync_runtime_perm_title));
    }

    public static String[] getSyncRuntimePermissionDescs(Context context) {
        return filterPermissionsByRegion(context, context.getResources().getStringArray(R.array.privacy_dialog_sync_runtime_perm_desc));
    }

    /**
     * Permissions and descriptions go through the same filter, so each description stays paired
     * with its permission. The purpose text is chosen from the SIM and contacts combination for
     * tablets. On phones it is replaced by a choice between international and China builds,
     * refined by pickResIdForNoteVersion.
     */
    public static boolean showAllPurposeDialog(Activity activity, int requestCode) {
        String[] permissions = getSyncRuntimePermissions(activity);
        String[] permissionDescs = getSyncRuntimePermissionDescs(activity);
        int allPurposeResId;
        boolean hasContacts = TelephonyUtils.isContactsInstalled(activity);
        if (FindDeviceSupport.isSimSupported(activity)) {
            allPurposeResId = hasContacts ? R.string.privacy_dialog_sync_all_purpose_pad : R.string.privacy_dialog_sync_all_purpose_pad_without_contact_but_sim;
        } else if (hasContacts) {
            allPurposeResId = R.string.privacy_dialog_sync_all_purpose_pad_without_sim_but_contact;
        } else {
            allPurposeResId = R.string.privacy_dialog_sync_all_purpose_pad_without_sim_or_contact;
        }
        if (!miui.os.Build.IS_TABLET) {
            allPurposeResId = miui.os.Build.IS_INTERNATIONAL_BUILD ? UiUtils.pickResIdForNoteVersion(activity, R.string.privacy_dialog_sync_all_purpose, R.string.privacy_dialog_sync_all_purpose_v2) : UiUtils.pickResIdForNoteVersion(activity, R.string.privacy_dialog_sync_all_purpose_china, R.string.privacy_dialog_sync_all_purpose_china_v2);
        }
        return startPermissionDeclareActivity(activity, permissions, permissionDescs, activity.getResources().getString(allPurposeResId), requestCode);
    }

    /**
     * Returns null below API 23. The confirm button is wired to a listener built from the activity
     * and requestCode.
     */
    public static AlertDialog createPermissionDialog(Activity activity, int requestCode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return createRequestPermissionDialog(activity, new ActivityDialogClickListener(activity, requestCode));
        }
        return null;
    }

    /**
     * Chooses the message the same way showAllPurposeDialog chooses its purpose text: one of four
     * tablet variants by SIM and contacts availability, with phones always getting the single
     * generic text. With setCancelable(false), back presses and outside taps do not dismiss the
     * dialog, so the confirm button is the only way out.
     */
    private static AlertDialog createRequestPermissionDialog(Context context, DialogInterface.OnClickListener clickListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        boolean hasContacts = TelephonyUtils.isContactsInstalled(context);
        int contentId = 0;
        if (FindDeviceSupport.isSimSupported(context)) {
            contentId = hasContacts ? R.string.brivator_request_permission_content_pad : R.string.brivator_request_permission_content_pad_without_contact_but_sim;
        } else if (hasContacts) {
            contentId = R.string.brivator_request_permission_content_pad_without_sim_but_contact;
        } else {
            contentId = R.string.brivator_request_permission_content_pad_without_sim_or_contact;
        }
        if (!miui.os.Build.IS_TABLET) {
            contentId = R.string.brivator_request_permission_content;
        }
        builder.setTitle(context.getString(R.string.brivator_request_permission_title));
        builder.setMessage(context.getString(contentId));
        builder.setPositiveButton(R.string.brivator_request_permission_confirm, clickListener);
        builder.setCancelable(false);
        AlertDialog dialog = builder.create();
        UiUtils.applyDirectionToDialog(dialog);
        return dialog;
    }

    public static AlertDialog createPermissionDialog(Fragment rf, int requestCode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Uses the fragment's activity as the dialog context, so the fragment must be
            // attached.
            return createRequestPermissionDialog(rf.getActivity(), new FragmentDialogClickListener(rf, requestCode));
        }
        return null;
    }

    /**
     * Formats the missing permission into the message. The cancel button has a null listener, so
     * it only dismisses the dialog, while confirm goes to an ActivityDismissClickListener for the
     * activity. Returns null below API 23.
     */
    public static AlertDialog createManualPermissionDialog(Activity activity, String missingPermission) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String content = activity.getString(R.string.brivator_manual_request_permission_content, missingPermission);
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(R.string.brivator_manual_request_permission_title);
            builder.setMessage(content);
            builder.setPositiveButton(R.string.brivator_manual_request_permission_confirm, new ActivityDismissClickListener(activity));
            builder.setNegativeButton(R.string.brivator_manual_request_permission_cancel, null);
            return builder.create();
        }
        return null;
    }
}
