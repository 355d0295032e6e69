/*
 * Holds the account for a sync session and whether it runs in the background; that flag decides
 * whether starting the session sends SyncSessionService at all. Unlike the upload and download
 * params it has no JSON form, as both toJsonObject and Factory.create return null.
 */
package com.xiaomi.cloudkit.filesync.session.params;

import android.accounts.Account;
import android.content.Context;

import com.xiaomi.cloudkit.common.utils.CKLogger;
import com.xiaomi.cloudkit.filesync.session.service.SyncSessionService;
import com.xiaomi.cloudkit.filesync.utils.ServiceUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 同步任务的 Session 参数实体
 */
public class SyncSessionParams extends SessionParams {

    public final Account account;

    public final boolean isBackground;

    public SyncSessionParams(Account account, boolean isBackground) {
        // Null accounts are refused so getAccount never yields null.
        if (account == null) {
            throw new NullPointerException("the account is null");
        }
        this.account = account;
        this.isBackground = isBackground;
    }

    public Account getAccount() {
        return account;
    }

    @Override
    public void startExecEnvironment(Context context) {
        CKLogger.i("SyncSessionParams", "session start");
        // Background sessions send no service here; foreground ones hand SyncSessionService to
        // ServiceUtils.send with no extras, as that service reads its session from
        // SyncSessionManager instead of the intent.
        if (!isBackground) {
            ServiceUtils.send(context, SyncSessionService.class, null);
        }
    }

    @Override
    public String toString() {
        return "SyncSessionParams{" +
                "isBackground=" + isBackground +
                '}';
    }

    @Override
    public JSONObject toJsonObject() {
        return null;
    }

    @SuppressWarnings("WeakerAccess")
    public static class Factory {

        public static SyncSessionParams create(JSONObject jsonObject) throws JSONException {
            return null;
        }

    }

}
