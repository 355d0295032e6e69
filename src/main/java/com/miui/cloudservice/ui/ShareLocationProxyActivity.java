/*
 * Entry point for location sharing that sends the user to the right screen and then finishes.
 * Without a signed-in account it asks AccountManager to add one and leaves routing and finishing
 * to ShareLocationAddAccountCallback; otherwise it routes at once through isFloatingTheme. Routing
 * refuses non-main users with a toast and opens the guide or the hybrid page when
 * CloudHelper.isFeatureEnabled is false; otherwise it opens BrivaTorFindDeviceStatusActivity.
 */
package com.miui.cloudservice.ui;

import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.miui.cloudservice.R;
import com.miui.cloudservice.hybrid.ShareLocationHybridActivity;
import com.miui.cloudservice.stat.StatAppCompatActivity;
import com.miui.cloudservice.util.AccountUtils;
import com.miui.cloudservice.util.CloudHelper;
import com.miui.cloudservice.util.IntentUtils;

import miui.accounts.ExtraAccountManager;
import miui.cloud.finddevice.FindDeviceStatusManagerProvider;

public class ShareLocationProxyActivity extends StatAppCompatActivity {
    private String intentSource;

    /**
     * Package-private so that the add-account callback can run the same routing after sign-in.
     */
    final void isFloatingTheme() {
        if (!AccountUtils.isMainUser()) {
            Toast.makeText(this, R.string.brivator_main_head_menu_finddevice_unavailable, Toast.LENGTH_SHORT).show();
            finish();
        } else if (!CloudHelper.isFeatureEnabled()) {
            openGuideOrHybrid();
        } else {
            startActivity(new Intent(this, BrivaTorFindDeviceStatusActivity.class));
        }
    }

    @Override
    public String getPageName() {
        return "ShareLocationProxyActivity";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.intentSource = getIntent().getStringExtra("intent_source");
        // A missing or empty extra becomes "external", so the later screens always receive a
        // non-empty source.
        if (TextUtils.isEmpty(this.intentSource)) {
            this.intentSource = "external";
        }
        if (ExtraAccountManager.getXiaomiAccount(this) == null) {
            Bundle opts = new Bundle();
            opts.putBoolean("show_sync_settings", true);
            // Passing this activity lets AccountManager launch the sign-in screen itself;
            // returning here keeps the activity open until the callback finishes it.
            AccountManager.get(this).addAccount("com.xiaomi", "brivator", null, opts, this, new ShareLocationAddAccountCallback(this), null);
            return;
        }
        isFloatingTheme();
        finish();
    }

    private void openGuideOrHybrid() {
        // Uses the last stored status rather than a live check; the guide fragment runs the live
        // check later.
        if (FindDeviceStatusManagerProvider.isLastStatusOpen(this)) {
            ShareLocationHybridActivity.start(this, this.intentSource);
        } else {
            ShareLocationGuideActivity.start(this, this.intentSource);
        }
    }

    public static Intent createEntranceIntent(String source) {
        Intent intent = new Intent("com.xiaomi.action.SHARE_LOCATION_ENTRANCE");
        intent.putExtra("intent_source", source);
        // NEW_TASK lets callers without an activity context start the entrance, and CLEAR_TOP
        // closes any activities above an existing instance.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        IntentUtils.prepareIntent(intent);
        return intent;
    }

    public static void startEntrance(Context context, String source) {
        context.startActivity(createEntranceIntent(source));
    }
}
