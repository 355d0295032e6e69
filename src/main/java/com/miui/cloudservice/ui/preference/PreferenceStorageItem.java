/*
 * Shows one cloud-storage category as a preference row with a colored dot, a title and a formatted
 * size, and on click opens a screen chosen by the item's server key. The constructor fixes the key
 * and tints the dot drawable, which onBindView puts into the row each time a view is bound.
 * onClick builds an intent for the key and passes it to tryStartActivityFromIntent, which starts
 * it only when intentAvailable finds a matching activity. For some keys, a failed start, or having
 * no screen at all, shows an informational dialog instead.
 */
package com.miui.cloudservice.ui.preference;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.miui.cloudservice.R;
import com.miui.cloudservice.stat.StatHelper;
import com.miui.cloudservice.ui.quotainfo.UIQuotaInfoHelper;
import com.miui.cloudservice.util.BrivaTorStorageHelper;

import java.util.List;

import miui.cloud.common.XLogger;
import miui.preference.ValuePreference;

public class PreferenceStorageItem extends ValuePreference {

    /**
     * Chooses the onClick branch; a key matching no branch gets only the superclass click.
     */
    private String mServerKey;
    private Drawable mDotDrawable;

    public PreferenceStorageItem(Context context, UIQuotaInfoHelper.UIQuotaInfo.Item item) {
        super(context);
        setLayoutResource(R.layout.preference_storage_item);
        mServerKey = item.serverKey;
        // mutate() gives this row its own drawable state, so setColor does not tint other users of
        // the same resource; the cast requires the resource to be a GradientDrawable.
        Drawable drawable = getContext().getDrawable(R.drawable.bg_round_corner_dot).mutate();
        ((GradientDrawable) drawable).setColor(item.color);
        mDotDrawable = drawable;
        setTitle(item.title);
        setValue(BrivaTorStorageHelper.getQuantityStringWithUnit(getContext(), item.size));
    }

    @Override
    protected void onBindView(View view) {
        ImageView dot = (ImageView) view.findViewById(R.id.iv_dot);
        dot.setImageDrawable(mDotDrawable);
        super.onBindView(view);
    }

    @Override
    protected void onClick() {
        // The literal is compared first, so a null key matches no branch instead of throwing.
        if ("GalleryImage".equals(mServerKey)) {
            // cloud image
            StatHelper.recordCountEvent("category_storage_manage_page",
                    "key_item_album_clicked");
            Intent intent = new Intent("com.miui.gallery.intent.action.CLOUD_VIEW");
            intent.putExtra("just-manage-storage", true);
            intent.setPackage("com.miui.gallery");
            // The result is ignored, so if nothing handles the intent the click only logs a
            // warning.
            tryStartActivityFromIntent(intent, true);
        } else if ("Recorder".equals(mServerKey)) {
            // cloud recorder
            Intent intent = new Intent();
            intent.setClassName("com.android.soundrecorder",
                    "com.android.soundrecorder.RecordPreviewActivity");
            intent.setData(Uri.parse("cloudrec://"));
            boolean started = tryStartActivityFromIntent(intent, true);
            if (!started) {
                showDialogInstead(R.string.brivator_space_soundrecorder_title,
                        R.string.brivator_space_soundrecorder_detail);
            }
        } else if ("AppList".equals(mServerKey)) {
            // cloud backup
            StatHelper.recordCountEvent("category_storage_manage_page",
                    "key_item_cloudbackup_clicked");
            Intent intent = new Intent("com.miui.cloudbackup.ui.CloudBackupManageSpaceActivity.MANAGE_SPACE");
            intent.setPackage("com.miui.cloudbackup");
            // Passing false leaves the intent's flags unchanged, so FLAG_ACTIVITY_NEW_TASK is not
            // set for this launch.
            boolean started = tryStartActivityFromIntent(intent, false);
            if (!started) {
                showDialogInstead(R.string.brivator_main_head_menu_cloud_backup,
                        R.string.brivator_space_applist_detail);
            }
        } else if ("Duokan".equals(mServerKey)) {
            // This key has no screen to open and always shows the dialog.
            showDialogInstead(R.string.brivator_space_duokan_title,
                    R.string.brivator_space_duokan_detail);
        } else if ("Music".equals(mServerKey)) {
            Intent intent = new Intent("com.miui.player.local_audio_view_entry");
            intent.setPackage("com.miui.player");
            tryStartActivityFromIntent(intent, true);
        }
        // Runs after every branch, including keys that match none.
        super.onClick();
    }

    private void showDialogInstead(int titleRes, int messageRes) {
        new AlertDialog.Builder(getContext())
                .setTitle(titleRes)
                .setMessage(messageRes)
                .setPositiveButton(R.string.i_know, null)
                .show();
    }

    /**
     * Returns true only after startActivity is called; a null intent returns false without
     * logging.
     */
    private boolean tryStartActivityFromIntent(Intent intent, boolean needReorder) {
        if (intent != null) {
            if (needReorder) {
                // setFlags replaces any flags already on the intent rather than adding to them.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            // Checking first keeps startActivity from throwing ActivityNotFoundException when no
            // activity resolves.
            if (intentAvailable(getContext(), intent)) {
                getContext().startActivity(intent);
                return true;
            } else {
                XLogger.warn("PreferenceStorageItem", "cannot startActivity from intent: " + intent.toString());
            }
        }
        return false;
    }

    /**
     * Queries installed activities with flag value 32; a null or empty list counts as unavailable.
     */
    private static boolean intentAvailable(Context context, Intent intent) {
        final PackageManager pm = context.getPackageManager();
        List<ResolveInfo> list = pm.queryIntentActivities(intent,
                32);
        return list != null && !list.isEmpty();
    }
}
