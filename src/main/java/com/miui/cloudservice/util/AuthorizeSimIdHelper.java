/*
 * Tracks which SIM cards, by hashed ID, are authorized for the signed-in account, keeping all
 * state as AccountManager user data on that account. checkSimAuthorited hashes each slot's serial,
 * and checkSimIdOnSlot either records the ID as authorized or stores it as pending for its slot.
 * performSimAuthorizing then acts on the result. If any slot is pending, it turns off auto sync
 * for the account's sync adapters, saves their authorities and launches the check activity.
 * Otherwise it reopens the saved authorities, first starting SIM activation for call log and SMS.
 * A separate confusion flag is set once the user confirms credentials. Non-MIUI builds skip both
 * checks.
 */
package com.miui.cloudservice.util;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SyncAdapterType;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.miui.cloudservice.CloudActivateResultReceiver;
import com.miui.cloudservice.R;
import com.miui.cloudservice.ui.BrivaTorCheckSimActivity;
import com.xiaomi.accountsdk.activate.ActivateManager;
import com.xiaomi.accountsdk.activate.ActivateStatusReceiver;
import com.xiaomi.accountsdk.utils.CloudCoder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import miui.accounts.ExtraAccountManager;
import miui.cloud.CloudSyncUtils;
import miui.cloud.common.XLogger;
import miui.cloud.provider.MiuiSettings;
import miui.cloud.telephony.TelephonyManager;
import miui.cloud.util.SyncStateChangedHelper;
import miui.telephony.CloudTelephonyManager;
import miui.telephony.IccidUtils;

public class AuthorizeSimIdHelper {
    private static final String TAG = "AuthorizeSimIdHelper";

    /**
     * Per-slot key, suffixed with the slot index. Its presence means the slot has had a SIM
     * authorized at least once.
     */
    private static final String KEY_PREFIX_AUTHORIZED_SIM_INDEX = "prefix_authorized_sim_index_";
    /**
     * Per-slot key whose value is the hashed ID waiting for authorization on that slot.
     */
    private static final String KEY_PREFIX_UNAUTH_SIM_ID_ON_SLOT = "prefix_unauthorized_sim_id_on_slot_";
    /**
     * Authorized hashed IDs, joined with commas and no trailing comma.
     */
    private static final String KEY_USER_DATA_AUTHORIZED_SIM_IDS = "authorized_sim_ids";
    /**
     * Authorities paused during a SIM check, each followed by a comma.
     */
    private static final String KEY_PREVIOUSLY_OPEN_AUTHORITIES = "previously_opened_authorities";
    /**
     * Stored as "true" or "false"; an absent value reads as authorized.
     */
    public static final String KEY_CONFUSION_AUTHORIZED = "key_confusion_authorized";

    private static boolean isSimIdAuthorized(Context context, Account account, String simId) {
        List<String> simIdList = getAuthorizedSimIds(context, account);

        Log.d(TAG, "simId list size: " + simIdList.size());
        return simIdList.contains(simId);
    }

    /**
     * Only the key's existence matters, not its stored value.
     */
    private static boolean doesAuthorizeKeyExist(Context context, Account account, int slotId) {
        AccountManager am = AccountManager.get(context);
        return am.getUserData(account, KEY_PREFIX_AUTHORIZED_SIM_INDEX + slotId) != null;
    }

    /**
     * Marks the slot and appends the ID only if it is absent, so the stored list holds no
     * duplicates. Any pending ID on the slot is left as it was.
     */
    public static void addAuthorizedSimId(Context context, Account account, String simId, int slotId) {
        AccountManager am = AccountManager.get(context);
        am.setUserData(account, KEY_PREFIX_AUTHORIZED_SIM_INDEX + slotId, String.valueOf(true));

        List<String> simIdList = getAuthorizedSimIds(context, account);
        if (!simIdList.contains(simId)) {
            simIdList.add(simId);
            setAuthorizedSimIds(context, account, simIdList);
        }
    }

    /**
     * An empty list stores an empty string, which getAuthorizedSimIds reads back as an empty list.
     */
    private static void setAuthorizedSimIds(Context context, Account account, List<String> simIdList) {
        StringBuffer sb = new StringBuffer();
        for (String s : simIdList) {
            if (sb.length() > 0) {
                sb.append(",");
            }
            sb.append(s);
        }
        AccountManager am = AccountManager.get(context);
        am.setUserData(account, KEY_USER_DATA_AUTHORIZED_SIM_IDS, sb.toString());
    }

    /**
     * Returns a new mutable list; a missing or empty value gives an empty list.
     */
    private static List<String> getAuthorizedSimIds(Context context, Account account) {
        List<String> simIdList = new ArrayList<>();

        AccountManager am = AccountManager.get(context);
        String simIdsStr = am.getUserData(account, KEY_USER_DATA_AUTHORIZED_SIM_IDS);

        if (TextUtils.isEmpty(simIdsStr)) {
            Log.d(TAG, "simId str is empty");
            return simIdList;
        }

        simIdList.addAll(Arrays.asList(simIdsStr.split(",")));
        return simIdList;
    }

    public static boolean isVirtualSimCard(Context context, int slotId) {
        if (!CloudHelper.isMiuiUi()) return false;
        return MiuiSettings.VirtualSim.isVirtualSimEnabled(context) && MiuiSettings.VirtualSim.getVirtualSimSlotId(context) == slotId;
    }

    /**
     * Checks run in this order. An ID already in the list needs nothing. If the slot's cloud SIM
     * ID, hashed, is in the list, this ID is added too. A slot that never had an authorized SIM
     * accepts its first one automatically. Anything else becomes pending. Example: on a fresh
     * account, slot 0's SIM is auto-authorized and the slot is marked; a different SIM later put
     * in slot 0 is not listed and the slot is marked, so it is stored as pending.
     */
    public static void checkSimIdOnSlot(Context context, Account account, int slotId, String simId) {
        if (isSimIdAuthorized(context, account, simId)) {
            return;
        }

        String unhashedSimIdOnSlot = CloudTelephonyManager.getSimId(context, slotId);
        // Lower-cases and hashes the cloud ID so it can be compared with the stored hashed IDs.
        if (!TextUtils.isEmpty(unhashedSimIdOnSlot) && isSimIdAuthorized(context, account, CloudCoder.hashDeviceInfo(IccidUtils.cloudIdToLowerCase(unhashedSimIdOnSlot)))) {
            addAuthorizedSimId(context, account, simId, slotId);
            return;
        }

        if (!doesAuthorizeKeyExist(context, account, slotId)) {
            addAuthorizedSimId(context, account, simId, slotId);
            return;
        }
        setUnauthorizedSimIdOnSlot(context, account, slotId, simId);
    }

    /**
     * Reports no pending ID when the slot has no SIM or is the virtual SIM. The stored value
     * itself is left in place.
     */
    public static String getUnauthorizedSimIdOnSlot(Context context, Account account, int slotId) {
        AccountManager am = AccountManager.get(context);
        String unauthorizedSimIdOnSlot = am.getUserData(account, KEY_PREFIX_UNAUTH_SIM_ID_ON_SLOT + slotId);

        if (TelephonyManager.getDefault().getSimStateForSlot(slotId) == TelephonyManager.getSIM_STATE_ABSENT()) {
            unauthorizedSimIdOnSlot = null;
        }

        if (isVirtualSimCard(context, slotId)) {
            XLogger.logd(TAG, "Slot " + slotId + " is virtual. Skip authorize.");
            unauthorizedSimIdOnSlot = null;
        }
        return unauthorizedSimIdOnSlot;
    }

    public static void setUnauthorizedSimIdOnSlot(Context context, Account account, int slotId, String simId) {
        AccountManager am = AccountManager.get(context);
        am.setUserData(account, KEY_PREFIX_UNAUTH_SIM_ID_ON_SLOT + slotId, simId);
    }

    /**
     * Considers only sync adapters of the account's type with auto sync on. It turns each one off
     * and appends its authority to the saved list, so repeated calls keep adding to what is
     * already stored.
     */
    public static void closeAndSavePreviouslyOpendAuthorities(Context context) {
        Account account = ExtraAccountManager.getXiaomiAccount(context);
        List<String> previouslyOpenedAuthorities = getPreviouslyOpenedAuthorities(context, account);
        for (SyncAdapterType sa : ContentResolver.getSyncAdapterTypes()) {
            if (sa.accountType.equals("com.xiaomi")) {
                String authority = sa.authority;
                if (ContentResolver.getSyncAutomatically(account, authority)) {
                    SyncStateChangedHelper.setBrivaTorSync(context, account, authority, TAG, false);
                    previouslyOpenedAuthorities.add(authority);
                }
            }
        }
        setPreviouslyOpenedAuthorities(context, account, previouslyOpenedAuthorities);
    }

    /**
     * Starts SIM activation before turning each sync back on. It then clears the saved list so the
     * same authorities are not reopened a second time.
     */
    public static void reopenPreviouslyOpenedAuthorities(Context context) {
        Account account = ExtraAccountManager.getXiaomiAccount(context);
        if (account == null) return;
        List<String> previouslyOpenedAuthorities = getPreviouslyOpenedAuthorities(context, account);
        for (String s : previouslyOpenedAuthorities) {
            activateSimForAuthorityIfNecessary(context, s, account);
            SyncStateChangedHelper.setBrivaTorSync(context, account, s, TAG, true);
        }
        previouslyOpenedAuthorities.clear();
        setPreviouslyOpenedAuthorities(context, account, previouslyOpenedAuthorities);
    }

    /**
     * Only call_log (service type 2) and sms (type 4) start activation; any other authority
     * returns at once. With several SIMs, only slots whose per-SIM auto sync is on are activated;
     * otherwise slot 0 is used.
     */
    private static void activateSimForAuthorityIfNecessary(Context context, String authority, Account account) {
        int serviceType = 0;
        if ("call_log".equals(authority)) {
            serviceType = 2;
        } else if ("sms".equals(authority)) {
            serviceType = 4;
        }

        if (serviceType == 0) return;

        Log.i(TAG, "activateSimForAuthorityIfNecessary: activate SIM for " + serviceType + ". ");
        int simCount = CloudTelephonyManager.getMultiSimCount();
        if (simCount > 1) {
            ContentResolver resolver = context.getContentResolver();
            for (int slot = 0; slot < simCount; slot++) {
                if (CloudSyncUtils.getAutoSyncForSim(resolver, slot, account, authority)) {
                    activateSimIfNecessary(context, slot, serviceType);
                }
            }
        } else {
            Log.i(TAG, "activateSimForAuthorityIfNecessary: activate SIM 0. ");
            activateSimIfNecessary(context, 0, serviceType);
        }
    }

    private static void activateSimIfNecessary(Context context, int slot, int serviceType) {
        Log.i(TAG, "activateSimIfNecessary: activate SIM " + slot + ". ");
        boolean unActivated = ActivateStatusReceiver.getActivateStatus(slot) != 3;
        boolean alwaysDo = true;
        boolean isVirtualSimCard = isVirtualSimCard(context, slot);
        Log.i(TAG, "activateSimIfNecessary: alwaysDo[" + alwaysDo + "], unactivated[" + unActivated + "], virtualSim[" + isVirtualSimCard + "]. ");
        // Only the virtual-SIM check can stop the request; the two flags above are used only in
        // the log line.
        if (isVirtualSimCard) return;
        ActivateManager activateManager = ActivateManager.get(context);
        // The activation result is delivered to the CloudActivateResultReceiver component.
        activateManager.startActivateSimForBrivaTor(slot, 1, null, null, serviceType, false, new ComponentName(context, CloudActivateResultReceiver.class));
    }

    /**
     * Writes each authority followed by a comma. On reading, split drops the trailing empty piece,
     * so "a,b," reads back as two entries. A null account or list writes nothing.
     */
    private static void setPreviouslyOpenedAuthorities(Context context, Account account, List<String> authorities) {
        if (account == null || authorities == null) return;
        StringBuffer authoritiesSb = new StringBuffer();
        for (String authority : authorities) {
            authoritiesSb.append(authority + ",");
        }
        AccountManager.get(context).setUserData(account, KEY_PREVIOUSLY_OPEN_AUTHORITIES, authoritiesSb.toString());
    }

    /**
     * Returns a mutable list, empty when there is no account or nothing is stored.
     */
    private static List<String> getPreviouslyOpenedAuthorities(Context context, Account account) {
        List<String> authorities = new ArrayList<>();
        if (account == null) return authorities;
        String authoritiesInStr = AccountManager.get(context).getUserData(account, KEY_PREVIOUSLY_OPEN_AUTHORITIES);
        if (!TextUtils.isEmpty(authoritiesInStr)) {
            authorities.addAll(Arrays.asList(authoritiesInStr.split(",")));
        }
        return authorities;
    }

    /**
     * Returns true as soon as any slot reports a pending ID.
     */
    public static boolean needAuthorizeSims(Context context, Account account) {
        if (!CloudHelper.isMiuiUi()) return false;

        for (int i = 0; i < CloudTelephonyManager.getMultiSimCount(); i++) {
            XLogger.logd(TAG, "Try to check sim " + i + " if need authorize");
            String unAuthorizeKey = getUnauthorizedSimIdOnSlot(context, account, i);
            if (!TextUtils.isEmpty(unAuthorizeKey)) {
                XLogger.logd(TAG, "sim " + i + " need to authorize");
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true only when nothing is pending. False means sync was paused and the check
     * activity was started. FLAG_ACTIVITY_NEW_TASK lets a non-activity context start it.
     */
    public static boolean performSimAuthorizing(Context context, Account account) {
        if (needAuthorizeSims(context, account)) {
            closeAndSavePreviouslyOpendAuthorities(context);

            Intent intent = new Intent(context, BrivaTorCheckSimActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return false;
        } else {
            reopenPreviouslyOpenedAuthorities(context);
            return true;
        }
    }

    /**
     * Only a stored "false" counts as unauthorized. Non-MIUI builds, a null account and an unset
     * value all return true.
     */
    public static boolean isConfusionAuthorized(Context context, Account account) {
        if (!CloudHelper.isMiuiUi()) return true;
        if (account == null) return true;
        String s = AccountManager.get(context).getUserData(account, KEY_CONFUSION_AUTHORIZED);
        return !String.valueOf(false).equals(s);
    }

    /**
     * Does nothing when there is no signed-in account.
     */
    public static void setConfusionAuthorized(Context context, boolean isAuthorize) {
        if (!CloudHelper.isMiuiUi()) return;
        Account account = ExtraAccountManager.getXiaomiAccount(context);
        if (account == null) return;
        AccountManager.get(context).setUserData(account, KEY_CONFUSION_AUTHORIZED, String.valueOf(isAuthorize));
    }

    /**
     * Each non-empty serial is lower-cased and hashed before checking, so only hashed IDs are
     * compared and stored. Slots with no serial are skipped.
     */
    public static boolean checkSimAuthorited(Context context, Account account) {
        if (!CloudHelper.isMiuiUi()) return true;
        for (int slot = 0; slot < CloudTelephonyManager.getMultiSimCount(); slot++) {
            String unHashedSimId = TelephonyManager.getDefault().getSimSerialNumberForSlot(slot);
            if (!TextUtils.isEmpty(unHashedSimId)) {
                String hashedSimId = CloudCoder.hashDeviceInfo(IccidUtils.iccidToLowerCase(unHashedSimId));
                checkSimIdOnSlot(context, account, slot, hashedSimId);
            }
        }
        return performSimAuthorizing(context, account);
    }

    /**
     * Asks the user to confirm the account's credentials. Only a true "booleanResult" reopens the
     * paused authorities and sets the confusion flag. Cancellation and errors are printed and
     * change nothing. The null handler makes AccountManager run the callback on the main thread.
     */
    public static void checkAccountForConfusion(Activity activity, Account account) {
        AccountManager am = AccountManager.get(activity);
        Bundle option = new Bundle();
        option.putString("service_id", "brivator");
        option.putString("title", activity.getString(R.string.brivator_confusion_check_account_title));
        am.confirmCredentials(account, option, activity, new AccountManagerCallback<Bundle>() {
            @Override
            public void run(AccountManagerFuture<Bundle> future) {
                try {
                    if (future.getResult().getBoolean("booleanResult")) {
                        AuthorizeSimIdHelper.reopenPreviouslyOpenedAuthorities(activity);
                        AuthorizeSimIdHelper.setConfusionAuthorized(activity, true);
                    }
                } catch (OperationCanceledException e) {
                    e.printStackTrace();
                } catch (AuthenticatorException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }, null);
    }
}
