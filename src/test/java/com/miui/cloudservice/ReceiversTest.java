/*
 * Drives the app's broadcast receivers under Robolectric and then checks sync requests, account
 * user data, started activities and push aliases. Most tests send a broadcast and idle the main
 * looper so the receiver has run before the assertions. The push alias test polls instead, because
 * its work finishes off the main thread.
 */
package com.miui.cloudservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ContentResolver;
import android.content.SyncAdapterType;
import android.os.Looper;
import android.os.SystemProperties;
import android.telephony.TelephonyManager;

import com.miui.cloudservice.securitypush.PseudoDeviceIdStore;
import com.miui.cloudservice.ui.BrivaTorCheckSimActivity;
import com.miui.cloudservice.util.AuthorizeSimIdHelper;
import com.miui.cloudservice.securitypush.SecurityPushReceiver;
import com.miui.cloudservice.stat.StatReceiver;
import com.xiaomi.micloudsdk.stat.NetSuccessStatParam;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Registers one account on the shadow AccountManager so that receivers looking up the app's
     * accounts find it.
     */
    private Account addAccount() {
        Account account = new Account("1001", "com.xiaomi");
        shadowOf(AccountManager.get(app)).addAccount(account);
        return account;
    }

    @Test
    public void activationResultRequestsSyncOfMessagesAndCallLog() {
        Account account = addAccount();
        Intent result = new Intent().setComponent(new ComponentName(app, CloudActivateResultReceiver.class));
        result.putExtra("error_code", 0);
        result.putExtra("activate_feature", 2);
        app.sendBroadcast(result);
        // Broadcasts are delivered on the main looper, so without idling it the receiver would not
        // have run before the counts are read.
        shadowOf(Looper.getMainLooper()).idle();

        // With error code 0 and feature 2, one sync request is expected for each of the sms and
        // call_log authorities on this account.
        assertEquals(1, ShadowContentResolver.getStatus(account, "sms").syncRequests);
        assertEquals(1, ShadowContentResolver.getStatus(account, "call_log").syncRequests);
    }

    @Test
    public void activationFailureRequestsNoSync() {
        Account account = addAccount();
        Intent result = new Intent().setComponent(new ComponentName(app, CloudActivateResultReceiver.class));
        result.putExtra("error_code", 3);
        result.putExtra("activate_feature", 6);
        app.sendBroadcast(result);
        shadowOf(Looper.getMainLooper()).idle();

        // The third argument makes the shadow create an empty status when none was recorded, so a
        // receiver that requested nothing reads as 0.
        assertEquals(0, ShadowContentResolver.getStatus(account, "sms", true).syncRequests);
    }

    private void insertSim(int slot, String simId) {
        Intent inserted = new Intent("com.xiaomi.X_SIM_INSERTED");
        inserted.putExtra("slot_id", slot);
        inserted.putExtra("sim_id", simId);
        app.sendBroadcast(inserted);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aNewSimInAnAuthorizedSlotPausesSyncAndAsksForConfirmation() {
        // The property, one active modem with slot 0 ready, and an sms adapter with automatic sync
        // on make up the device state the SIM check reads.
        SystemProperties.set("ro.miui.ui.version.code", "14");
        TelephonyManager tm = app.getSystemService(TelephonyManager.class);
        shadowOf(tm).setActiveModemCount(1);
        shadowOf(tm).setSimState(0, TelephonyManager.SIM_STATE_READY);
        ShadowContentResolver.setSyncAdapterTypes(new SyncAdapterType[] {
                new SyncAdapterType("sms", "com.xiaomi", true, true)});
        Account account = addAccount();
        ContentResolver.setSyncAutomatically(account, "sms", true);

        // The first SIM seen in slot 0 is only recorded as authorized in the account's user data,
        // with no prompt and sync left on.
        insertSim(0, "hash-of-first-sim");
        assertEquals("hash-of-first-sim", AccountManager.get(app).getUserData(account, "authorized_sim_ids"));
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(ContentResolver.getSyncAutomatically(account, "sms"));

        // A different id in the same slot turns automatic sms sync off, opens the confirmation
        // screen and keeps the new id as the slot's unauthorized SIM.
        insertSim(0, "hash-of-second-sim");
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(BrivaTorCheckSimActivity.class.getName(), started.getComponent().getClassName());
        assertFalse(ContentResolver.getSyncAutomatically(account, "sms"));
        assertEquals("hash-of-second-sim", AuthorizeSimIdHelper.getUnauthorizedSimIdOnSlot(app, account, 0));
    }

    @Test
    public void netStatParametersGoToTheStatReceiver() {
        Intent stat = new Intent("com.miui.cloudservice.action.RECEIVE_NET_STAT_PARAM").setPackage(app.getPackageName())
                .putExtra("net_stat_param", new NetSuccessStatParam("https://status.cloud.example/x", 1L, 200, 0, 0));
        // Checks that this action, limited to the app's package, resolves to StatReceiver; the
        // delivery that follows passes as long as the receiver does not throw.
        assertEquals(StatReceiver.class.getName(),
                app.getPackageManager().queryBroadcastReceivers(stat, 0).get(0).activityInfo.name);
        app.sendBroadcast(stat);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void securityPushSyncSetsTheAliasesOfTheStoredPseudoDeviceId() throws Exception {
        // The earlier alias must be replaced, so the loop waits for the alias set to equal exactly
        // the two expected aliases, not merely to contain them.
        MiPushClient.setAlias(app, "old-alias", null);
        PseudoDeviceIdStore.savePseudoDeviceId(app, new PseudoDeviceIdStore.PseudoDeviceId("1001", "V2_abc", 1L));

        SecurityPushReceiver.sendSyncRequest(app);
        HashSet<String> expected = new HashSet<>(List.of("V2_abc", "1001:V2_abc"));
        // Idles the main looper and sleeps until the aliases match or 10 seconds pass; the
        // assertion below then reports whatever state was reached.
        long deadline = System.currentTimeMillis() + 10000;
        while (!new HashSet<>(MiPushClient.getAllAlias(app)).equals(expected) && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(expected, new HashSet<>(MiPushClient.getAllAlias(app)));
        assertTrue(shadowOf(app).getBroadcastIntents().stream()
                .anyMatch(i -> "action.sync_security_context_to_mipush_client".equals(i.getAction())));
    }
}
