/*
 * Turns the find-device feature on or off for an account by asking a cloud server for a
 * find-device token, and reports the outcome by broadcast. Static helpers such as
 * requestFindDeviceState decide whether a change is needed and start this service with
 * ACTION_ENABLE_FIND_DEVICE, carrying the account and the wanted state as extras. onStartCommand
 * passes that intent to a handler on a private background thread. There,
 * handleModifyFindDeviceState compares the SIM phone numbers with the last uploaded ones, calls
 * the server with retries, and stores the token, the enabled flag and the uploaded phone list as
 * account user data. Each run ends in sendEnableCompletedBroadcast, which clears the static
 * pending flag and, unless only phone numbers were refreshed, broadcasts the result.
 */
package com.miui.cloudservice.finddevice;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;

import com.google.android.collect.Lists;
import com.miui.cloudservice.R;
import com.miui.cloudservice.data.PhoneInfoHolder;
import com.miui.cloudservice.util.FindDeviceUtils;
import com.xiaomi.accountsdk.activate.ActivateStatusReceiver;
import com.xiaomi.accountsdk.request.InvalidResponseException;
import com.xiaomi.micloudsdk.exception.CloudServerException;
import com.xiaomi.micloudsdk.utils.CloudUtils;

import java.io.IOException;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

import miui.accounts.ExtraAccountManager;
import miui.cloud.CloudSyncUtils;
import miui.cloud.log.MyLog;
import miui.cloud.util.SysHelper;
import miui.telephony.CloudTelephonyManager;
import miui.telephony.exception.IllegalDeviceException;

public class FindDeviceSettingService extends Service {
    private static final String TAG = "FindDeviceSettingService";

    /**
     * This action is used for both directions: the EXTRA_ENABLE_DEVICE extra, read in
     * handleModifyFindDeviceState, chooses between enabling and disabling.
     */
    private static final String ACTION_ENABLE_FIND_DEVICE =
            "com.xiaomi.action.ENABLE_FIND_DEVICE";
    private static final String ACTION_DISABLE_FIND_DEVICE =
            "com.xiaomi.action.DISABLE_FIND_DEVICE";
    private static final String ACTION_ENABLE_FIND_DEVICE_COMPLETED =
            "com.xiaomi.action.ENABLE_FIND_DEVICE_COMPLETED";
    public static final String EXTRA_ACCOUNT = "extra_account";
    public static final String EXTRA_ENABLE_DEVICE = "extra_enable_device";
    public static final String EXTRA_FIND_DEVICE_ENABLED = "extra_find_device_enabled";
    private static final String EXTRA_NOTIFY_USER = "extra_notify_user";
    public static final String EXTRA_ERROR = "extra_error";

    private static final String ACTION_FIND_DEVICE_STATUS_CHANGED =
            "com.xiaomi.action.FIND_DEVICE_STATUS_CHANGED";
    private static final String PERMISSION_FIND_DEVICE = "com.miui.cloudservice.permission.FIND_DEVICE";

    /**
     * Account user-data key holding the JSON of the phone list sent with the last successful
     * enable request; a successful disable writes null here.
     */
    public static final String KEY_LAST_PHONE_INFOS = "find_device_last_phone_info";

    /**
     * This is the total number of server attempts, not the number of extra retries. With 3 the
     * request runs at most three times, with two waits of RETRY_DELAY_MILLIS (10 s each, about 20
     * s in all) between them.
     */
    private static final int AUTO_RETRY_COUNT = 3;
    private static final int RETRY_DELAY_MILLIS = 10 * 1000;

    /**
     * Set to true just before the modify service is started and back to false in every
     * sendEnableCompletedBroadcast. It is written both on the main thread and on the handler
     * thread, so volatile makes each write visible to the other thread.
     */
    private static volatile boolean sOperationPending = false;
    private static final int MSG_MODIFY_FIND_DEIVCE = 2;

    /**
     * onBind returns this binder, and it declares no methods, so all work is driven through
     * startService intents.
     */
    private Binder mBinder = new LocalBinder();

    public class LocalBinder extends Binder {

    }
    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    private Handler mHandler;
    private HandlerThread mHandlerThread;

    @Override
    public void onCreate() {
        super.onCreate();
        // A dedicated looper thread runs the modify requests one at a time, so the network call
        // and the retry sleeps never block the main thread.
        mHandlerThread = new HandlerThread(TAG);
        mHandlerThread.start();
        mHandler = new Handler(mHandlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_MODIFY_FIND_DEIVCE:
                        handleModifyFindDeviceState((Intent) msg.obj);
                        // Stop only if no later start arrived meanwhile, so a queued message is
                        // not lost when onDestroy quits the looper.
                        stopSelf(msg.arg1);
                        break;
                }
            }
        };
    }

    @Override
    public void onDestroy() {
        // Ends the background thread; messages still queued are discarded, while a request already
        // being handled keeps running on that thread until it returns.
        mHandlerThread.quit();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent carries no request, so the service simply stops.
        if (intent == null) {
            MyLog.w(TAG, "intent is null when onHandleIntent");
            stopSelf();
        } else {
            final String action = intent.getAction();
            MyLog.i(TAG, String.format("intent: %s, with action: %s", intent.toString(), action));
            if (ACTION_ENABLE_FIND_DEVICE.equals(action)) {
                // Dropping queued but unhandled requests means only the newest one runs. Its
                // startId is the highest delivered so far, so stopSelf with that id after handling
                // it can actually stop the service.
                mHandler.removeMessages(MSG_MODIFY_FIND_DEIVCE);
                Message msg = mHandler.obtainMessage(MSG_MODIFY_FIND_DEIVCE, startId, 0, intent);
                msg.sendToTarget();
            } else if (ACTION_DISABLE_FIND_DEVICE.equals(action)) {
                // Disable requests carry no extras and act on the account from
                // ExtraAccountManager. requestFindDeviceState then restarts this service with
                // ACTION_ENABLE_FIND_DEVICE and the enable extra set to false. With no account,
                // nothing is broadcast.
                Account account = ExtraAccountManager.getXiaomiAccount(FindDeviceSettingService.this);
                if (account == null) {
                    MyLog.w(TAG, "account is null when disable find device.");
                } else {
                    requestFindDeviceState(this, account, false, false);
                }
            }
        }
        // If the process is killed, the system will not recreate the service to redeliver lost or
        // pending requests.
        return START_NOT_STICKY;
    }

    /**
     * Runs on the handler thread for one ACTION_ENABLE_FIND_DEVICE intent. It returns early when
     * the intent has no account, or when enabling would upload the same phone list as last time.
     * Otherwise it requests the token and persists the results on success. It always finishes
     * through sendEnableCompletedBroadcast, so the pending flag is cleared on every path.
     */
    private void handleModifyFindDeviceState(Intent intent) {
        boolean enableDevice = intent.getBooleanExtra(EXTRA_ENABLE_DEVICE, false);
        boolean notifyUser = intent.getBooleanExtra(EXTRA_NOTIFY_USER, false);
        boolean hasTelephonyFeature = SysHelper.hasTelephonyFeature(this);
        Account account = intent.getParcelableExtra(EXTRA_ACCOUNT);
        AccountManager am = (AccountManager) getSystemService(Context.ACCOUNT_SERVICE);

        if (account == null) {
            MyLog.w(TAG, "no account in intent");
            sendEnableCompletedBroadcast(this, account, false, enableDevice, null, false);
            return;
        }
        MyLog.d(TAG, "handleModifyFindDeviceState: enable=" + enableDevice
                + " notifyUser=" + notifyUser);

        // The stored list belongs to the account from ExtraAccountManager, not to the intent's
        // account. It is null when that account is missing or nothing is stored. Phone numbers and
        // SIM ids are only logged masked.
        List<PhoneInfoHolder.SimPhoneInfo> lastUploadedSimInfos = getLastUploadedPhoneInfos(this);
        if (lastUploadedSimInfos == null) {
            MyLog.d(TAG, "lastUploadedSimInfos is null");
        } else {
            MyLog.v(TAG, "lastUploadedSimInfos: " + lastUploadedSimInfos.size()
                    + " phone entries");
            for (PhoneInfoHolder.SimPhoneInfo item : lastUploadedSimInfos) {
                MyLog.d(TAG, String.format("lastUploadedSimInfos item: simId: %s, phone: %s",
                                SysHelper.maskTail(item.simId), SysHelper.maskTail(item.phoneNumber)
                        )
                );
            }
        }

        // phoneInfoItemList stays null when disabling or on a device without telephony, so the
        // server request then receives no phone list.
        boolean updatePhoneInfoOnly = false;
        List<PhoneInfoHolder.SimPhoneInfo> phoneInfoItemList = null;
        if (hasTelephonyFeature && enableDevice) {
            phoneInfoItemList = getActivatedPhoneInfos();
            MyLog.v(TAG, "handleModifyFindDeviceState: got " + phoneInfoItemList.size()
                    + " activated phone entries");
            for (PhoneInfoHolder.SimPhoneInfo item : phoneInfoItemList) {
                MyLog.d(TAG, String.format("new phoneInfoItem: simId: %s, phone: %s",
                                SysHelper.maskTail(item.simId), SysHelper.maskTail(item.phoneNumber)
                        )
                );
            }

            // List.equals compares size and elements in order. If nothing was uploaded before
            // (null), the comparison is false even for an empty list, so a first enable always
            // reaches the server. This early exit reports result false with an empty error text.
            if (phoneInfoItemList.equals(lastUploadedSimInfos)) {
                MyLog.d(TAG, "handleModifyFindDeviceState: same phone info as last uploaded.");
                sendEnableCompletedBroadcast(this, account, false, enableDevice, "", false);
                return;
            }
            // When the feature is already on, this request only refreshes the phone numbers. The
            // flag later suppresses the completion broadcast, though the status-changed broadcast
            // is still sent on success.
            if (isFindDeviceEnabled(this, account)) {
                updatePhoneInfoOnly = true;
                MyLog.d(TAG, "updatePhoneInfoOnly");
            }
        }

        boolean success = false;
        String errorMessage = null;
        String token = null;
        // Computed once before the loop, so every attempt sends the same SIM status.
        String simStatus = FindDeviceUtils.getSimStatus(hasTelephonyFeature);
        // Retry the server request a few times, waiting between attempts
        for (int i = 0; i < AUTO_RETRY_COUNT; i++) {
            try {
                // The first attempt runs at once. If a wait is interrupted, the exception is
                // printed and the attempt still proceeds.
                if (i != 0) {
                    try {
                        Thread.sleep(RETRY_DELAY_MILLIS);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                MyLog.d(TAG, "enableFindDevice retry times: " + i);
                // Each caught exception leaves success false and overwrites errorMessage. After
                // three failures, only the last failure's message is reported.
                token = FindDeviceUtils.requestFindDeviceToken(this, account.name,
                        phoneInfoItemList, simStatus, enableDevice);
                success = true;
                // Clears any message left by an earlier failed attempt, so a success never reports
                // an error.
                errorMessage = null;
                if (enableDevice) {
                    MyLog.i(TAG, "handleModifyFindDeviceState: find device enabled");
                } else {
                    MyLog.i(TAG, "handleModifyFindDeviceState: find device disabled");
                }
                break;
            } catch (IOException e) {
                MyLog.e(TAG, "failed to enable find device", e);
                errorMessage = getErrorMessage(enableDevice, R.string.find_device_error_network);
            } catch (CloudServerException e) {
                // Server errors are also passed to CloudUtils.handle5xx before being mapped to the
                // generic server error message.
                CloudUtils.handle5xx(getApplicationContext(), e);
                MyLog.e(TAG, "failed to enable find device", e);
                errorMessage = getErrorMessage(enableDevice, R.string.find_device_error_server);
            } catch (IllegalBlockSizeException e) {
                MyLog.e(TAG, "failed to enable find device", e);
                errorMessage = getErrorMessage(enableDevice, R.string.find_device_error_server);
            } catch (BadPaddingException e) {
                MyLog.e(TAG, "failed to enable find device", e);
                errorMessage = getErrorMessage(enableDevice, R.string.find_device_error_server);
            } catch (IllegalDeviceException e) {
                MyLog.e(TAG, "failed to enable find device", e);
                errorMessage = getErrorMessage(enableDevice, R.string.find_device_error_server);
            } catch (InvalidResponseException e) {
                MyLog.e(TAG, "failed to enable find device", e);
                errorMessage = getErrorMessage(enableDevice, R.string.find_device_error_server);
            }
        }

        if (success) {
            MyLog.v(TAG, "handleModifyFindDeviceState: success");
            // Stores the token from the successful attempt under its own user-data key. When
            // disabling, the token may be empty, as the log below reports.
            am.setUserData(account, "extra_find_my_device_token", token);
            if (enableDevice) {
                // Saving the list on enable lets a later identical request return early. Saving
                // null on disable, or on enable without telephony, makes the next enable compare
                // against nothing and always upload.
                saveLastUploadedPhoneInfos(this, phoneInfoItemList);
            } else {
                saveLastUploadedPhoneInfos(this, null);
            }

            if (phoneInfoItemList == null) {
                MyLog.d(TAG, "lastUploadedSimInfos set to null");
            } else {
                MyLog.d(TAG, "lastUploadedSimInfos saved, count: "
                        + phoneInfoItemList.size());
            }
            sendFindDeviceStatusChanged(this, enableDevice);
            if (!TextUtils.isEmpty(token)) {
                MyLog.i(TAG, "find device token persisted: "
                        + SysHelper.maskTail(token));
            } else {
                MyLog.i(TAG,  "find device token is cleaned.");
            }
        } else {
            MyLog.v(TAG, "handleModifyFindDeviceState: failed");
        }
        // Sent whether or not the request succeeded; after a failure errorMessage holds the
        // localized reason.
        sendEnableCompletedBroadcast(
                this,
                account,
                success,
                enableDevice,
                errorMessage,
                updatePhoneInfoOnly
        );
    }

    /**
     * Example: with two slots, where slot 0 is inserted with a phone number and slot 1 is not
     * inserted, one entry is returned. An inserted SIM without a phone number is logged and
     * skipped. The SIM id may be null if the bundle lacks it. The result is never null, only
     * empty.
     */
    private static List<PhoneInfoHolder.SimPhoneInfo> getActivatedPhoneInfos() {
        List<PhoneInfoHolder.SimPhoneInfo> phoneInfos = Lists.newArrayList();
        Bundle info;
        int simCount = CloudTelephonyManager.getMultiSimCount();
        String simId;
        String phone;
        for (int i = 0; i < simCount; i++) {
            info = ActivateStatusReceiver.getActivateInfo(i);
            if (info != null && info.getBoolean("sim_inserted")) {
                simId = info.getString("activate_hashed_sim_id");
                phone = info.getString("activate_phone");
                if (!TextUtils.isEmpty(phone)) {
                    phoneInfos.add(new PhoneInfoHolder.SimPhoneInfo(simId, phone));
                } else {
                    MyLog.w(TAG, "failed to get phone for sim " + i);
                }
            }
        }

        return phoneInfos;
    }

    /**
     * Example: an enable that hit a network error gives enable_find_device_error formatted with
     * the find_device_error_network text as its argument.
     */
    protected String getErrorMessage(boolean enable, int errorRes) {
        int prefix = enable ? R.string.enable_find_device_error : R.string.disable_find_device_error;
        return getString(prefix, getString(errorRes));
    }

    /**
     * The enabled flag is saved only on success, so a failed request keeps the previous state.
     * EXTRA_FIND_DEVICE_ENABLED is read through isFindDeviceEnabled at send time, after that save.
     * Unlike the status-changed broadcast, this one is sent without a receiver permission.
     */
    private static void sendEnableCompletedBroadcast(Context context, Account account,
            boolean succeeded, boolean enable, String errorMessage, boolean updatePhoneInfoOnly) {
        if (succeeded) {
            saveFindDeviceEnabled(context, account, enable);
        }
        setPendingOperation(false);
        if (!updatePhoneInfoOnly) {
            Intent intent = new Intent(ACTION_ENABLE_FIND_DEVICE_COMPLETED);
            intent.putExtra("result", succeeded);
            intent.putExtra(EXTRA_FIND_DEVICE_ENABLED, isFindDeviceEnabled(context, account));
            intent.putExtra(EXTRA_ERROR, errorMessage);
            context.sendBroadcast(intent);
        }
    }

    /**
     * When the current state already matches, no request is made and the completion broadcast
     * reports result false with no error. Otherwise the pending flag is set before the service is
     * started.
     */
    private static void requestFindDeviceState(Context context, Account account, boolean enable, boolean notifyUser) {
        // nothing to modify if the state already matches
        if (enable == isFindDeviceEnabled(context, account)) {
            MyLog.w(TAG, "Find Device already enabled or disabled");
            sendEnableCompletedBroadcast(context, account, false, enable,  null, false);
        } else {
            setPendingOperation(true);
            startModifyService(context, account, enable, notifyUser);
        }
    }

    private static void startModifyService(Context context, Account account, boolean enable, boolean notifyUser) {
        Intent intent = new Intent(ACTION_ENABLE_FIND_DEVICE);
        intent.putExtra(EXTRA_ACCOUNT, account);
        intent.putExtra(EXTRA_ENABLE_DEVICE, enable);
        intent.putExtra(EXTRA_NOTIFY_USER, notifyUser);
        // Limits resolution of the intent to services in this app's own package.
        intent.setPackage(context.getPackageName());
        context.startService(intent);
    }

    private static void setPendingOperation(boolean pending) {
        sOperationPending = pending;
    }

    private static void saveFindDeviceEnabled(Context context, Account account, boolean enabled) {
        AccountManager am = (AccountManager) context.getSystemService(Context.ACCOUNT_SERVICE);
        // Account user data holds only strings, so the flag is stored as the text "true" or
        // "false".
        am.setUserData(account, EXTRA_FIND_DEVICE_ENABLED,
                enabled ? "true" : "false");
    }

    public static boolean isFindDeviceEnabled(Context context, Account account) {
        return CloudSyncUtils.isFindDeviceEnabled(context, account);
    }

    private static void sendFindDeviceStatusChanged(Context context, boolean enabled) {
        Intent intent = new Intent(ACTION_FIND_DEVICE_STATUS_CHANGED);
        intent.putExtra(EXTRA_FIND_DEVICE_ENABLED, enabled);
        // Sent only after a successful server request and carries the requested state; only
        // receivers holding PERMISSION_FIND_DEVICE get it.
        context.sendBroadcast(intent, PERMISSION_FIND_DEVICE);
    }

    /**
     * Returns null when there is no account, nothing is stored, or PhoneInfoHolder.fromJson
     * returns null. handleModifyFindDeviceState treats null as nothing uploaded yet.
     */
    private static List<PhoneInfoHolder.SimPhoneInfo> getLastUploadedPhoneInfos(Context context) {
        AccountManager am = AccountManager.get(context);
        Account account = ExtraAccountManager.getXiaomiAccount(context);
        if (account != null) {
            PhoneInfoHolder holder;
            String infoStr = am.getUserData(account, KEY_LAST_PHONE_INFOS);
            if (!TextUtils.isEmpty(infoStr)) {
                holder = PhoneInfoHolder.fromJson(infoStr);
                if (holder != null) {
                    return holder.phoneInfos;
                }
            }
        }
        return null;
    }

    /**
     * A null list clears the stored value. Without an account nothing is written, so the next
     * comparison also sees null.
     */
    private static void saveLastUploadedPhoneInfos(Context context, List<PhoneInfoHolder.SimPhoneInfo> phoneInfos) {
        AccountManager am = AccountManager.get(context);
        Account account = ExtraAccountManager.getXiaomiAccount(context);

        if (account != null) {
            am.setUserData(account, KEY_LAST_PHONE_INFOS,
                    phoneInfos != null ? PhoneInfoHolder
                            .createFromList(phoneInfos).toJson() : null);
        }
    }
}
