/*
 * Resolves and launches the screen that lets the user fix a sync error for an authority, and
 * starts SIM activation for SIM-dependent sync. A CTA intent comes from CtaIntentRegistry first
 * and falls back to launching the app package mapped from the authority. The same builder decides
 * whether the error button can be offered (canResolveCtaActivity, used by SyncStateMapper) and
 * what it launches. activateSims starts activation on each inserted SIM that is not yet active,
 * and requests a sync of all providers when a SIM is already activated.
 */
package com.miui.cloudservice.sync2;

import android.accounts.Account;
import android.content.Context;
import android.content.Intent;
import android.provider.CalendarContract;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.ArrayMap;

import com.miui.cloudservice.cta.CtaIntentRegistry;
import com.miui.cloudservice.stat.StatReporter;
import com.miui.cloudservice.util.AuthorityUtils;
import com.miui.cloudservice.util.CloudHelper;
import com.miui.cloudservice.util.DeviceUtils;
import com.miui.cloudservice.util.IntentUtils;
import com.miui.cloudservice.util.SyncSourceManager;
import com.xiaomi.accountsdk.activate.ActivateManager;
import com.xiaomi.accountsdk.activate.ActivateStatusReceiver;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import app.sync.util.PackageInfoUtil;
import app.telephony.DeviceIdProvider;
import miui.cloud.common.XLogger;
import miui.os.Build;
import app.sync.util.ProviderFilters;
import cloud.sdk.sync.pause.SyncAdapterManager;

public class SyncErrorUtil {
    /**
     * Maps each authority to its owning app package, used as the launch target when the registry
     * has no intent; authorities absent from the map get no fallback.
     */
    private static Map<String, String> authorityToPackage = new ArrayMap<>();
    /**
     * Packages whose fallback intent gets FLAG_ACTIVITY_NEW_TASK.
     */
    private static Set<String> preferredPackages = new HashSet<>();

    static {
        authorityToPackage.put(ContactsContract.AUTHORITY, "com.android.contacts");
        authorityToPackage.put("sms", "com.android.mms");
        authorityToPackage.put("com.miui.gallery.cloud.provider", "com.miui.gallery");
        authorityToPackage.put(CallLog.AUTHORITY, "com.android.contacts");
        authorityToPackage.put("records", "com.android.soundrecorder");
        authorityToPackage.put("com.miui.player", "com.miui.player");
        authorityToPackage.put("notes", "com.miui.notes");
        authorityToPackage.put("wifi", "com.android.settings");
        authorityToPackage.put("favorite", "com.miui.personalassistant");
        authorityToPackage.put(CalendarContract.AUTHORITY, "com.android.calendar");
        authorityToPackage.put("com.miui.browser", "com.android.browser");
        authorityToPackage.put("com.miui.browser.global", "com.mi.globalbrowser");
        authorityToPackage.put("antispam", "com.miui.securitycenter");

        preferredPackages.add("com.android.soundrecorder");
        preferredPackages.add("com.android.calendar");
        preferredPackages.add("com.xiaomi.calendar");
    }

    private static boolean isIntentResolvable(Context context, Intent intent) {
        // A null intent counts as unresolvable, so callers need not check for null first.
        return intent != null && intent.resolveActivity(context.getPackageManager()) != null;
    }

    public static void startCtaErrorActivity(Context context, String authority) {
        Intent intent = buildCtaIntent(context, authority);
        // Nothing is launched or recorded when no activity handles the intent.
        if (isIntentResolvable(context, intent)) {
            // Tablet launches also get NEW_TASK and CLEAR_TOP and pass through
            // IntentUtils.prepareIntent.
            if (Build.IS_TABLET) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                IntentUtils.prepareIntent(intent);
            }
            context.startActivity(intent);
            // The click stat is recorded only after startActivity returns.
            StatReporter.recordEventWithStat("category_cta", "error_button_click", new CtaClickStat(authority));
        }
    }

    public static boolean canResolveCtaActivity(Context context, String authority) {
        return isIntentResolvable(context, buildCtaIntent(context, authority));
    }

    private static Intent buildCtaIntent(Context context, String authority) {
        // A registry intent wins over the package fallback and is returned unchanged.
        Intent intent = CtaIntentRegistry.getIntentFor(context, authority);
        if (intent != null) {
            return intent;
        }

        String targetPackage = getTargetPackage(context, authority);
        if (!TextUtils.isEmpty(targetPackage)) {
            // Builds an ACTION_MAIN intent limited to the package, with no category or component,
            // and leaves the choice of activity to resolution.
            intent = new Intent();
            intent.setAction(Intent.ACTION_MAIN);
            if (preferredPackages.contains(targetPackage)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            intent.setPackage(targetPackage);
            return intent;
        }
        // Reached when there is neither a registry intent nor a mapped package.
        return null;
    }
    private static String getTargetPackage(Context context, String authority) {
        // The calendar authority goes to com.xiaomi.calendar only when the feature is on and that
        // package is installed; otherwise the map decides, which yields null for unknown
        // authorities.
        return CloudHelper.isFeatureEnabled()
                && TextUtils.equals(authority, CalendarContract.AUTHORITY)
                && PackageInfoUtil.isPackageInstalled(context, "com.xiaomi.calendar") ?
                "com.xiaomi.calendar" : authorityToPackage.get(authority);
    }

    public static void openSyncErrorPage(Context context, String authority) {
        // Opens the membership page tagged with the authority's manual sync tag.
        CloudHelper.openMemberShip(context, SyncSourceManager.getInstance().getManualSyncTag(authority));
    }

    public static void activateSims(Context context, Account account) {
        ActivateManager manager = ActivateManager.get(context);
        boolean requestSyncForSimRelated = false;
        // Visits slots from 0 up to the count reported by DeviceIdProvider.
        for (int sim = 0; sim < DeviceIdProvider.getSimCount(); sim++) {
            int status = ActivateStatusReceiver.getActivateStatus(sim);
            boolean isSimInserted = DeviceUtils.isSimInserted(sim);
            XLogger.debug("SyncErrorUtil", "sim=%s, status=%s, isSimInserted=%s", sim, status, isSimInserted);
            // Only inserted SIMs whose status is not 2 are handled; status 3 is taken as already
            // activated, as the log text says.
            if (status != 2 && isSimInserted) {
                if (status == 3) {
                    XLogger.verbose("SyncErrorUtil", "already activated, manual sync once");
                    // Instead of activating this SIM, marks that a sync of all providers is needed
                    // once the loop ends.
                    requestSyncForSimRelated = true;
                    continue;
                }

                // Bit 4 marks SMS sync enabled on this SIM and bit 2 marks call-log sync; with
                // both on the mask is 6, with neither it is 0, and activation still starts with a
                // mask of 0.
                int sim_mask = 0;
                if (AuthorityUtils.isSyncEnabledOnSim(context, account, "sms", sim)) {
                    sim_mask |= 4;
                }

                if (AuthorityUtils.isSyncEnabledOnSim(context, account,
                        CallLog.AUTHORITY, sim)) {
                    sim_mask |= 2;
                }
                XLogger.debug("SyncErrorUtil", "activateFeature=%s", sim_mask);
                manager.startActivateSim(sim, 2, null, null, sim_mask, false);
            }
        }
        // Sends one sync request for all providers, however many SIMs were already activated.
        if (requestSyncForSimRelated) {
            requestSyncForAll(context, account);
        }
    }

    private static void requestSyncForAll(Context context, Account account) {
        // The provider list must be loaded before getAuthorities is read.
        ProviderFilters providers = new ProviderFilters(context, account);
        providers.load();
        for (String authority : providers.getAuthorities()) {
            SyncAdapterManager.requestSync(context, account, authority);
        }
    }
}
