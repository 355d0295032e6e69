/*
 * Immutable parameters for a database sync session: the account, an automatic-sync flag and
 * whether the session runs as a background job. For a non-background session, startExecEnvironment
 * contacts DatabaseService, which finds the current session and runs it. The JSON conversion and
 * the Factory both return null.
 */
package com.xiaomi.cloudkit.dbsync.session.manager.session.params;

import android.accounts.Account;
import android.content.Context;

import com.xiaomi.cloudkit.dbsync.session.service.DatabaseService;
import com.xiaomi.cloudkit.dbsync.utils.ServiceUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class DatabaseSessionParams extends SessionParams implements DatabaseParams {
    public final Account account;
    public final boolean isAutoSync;

    public final boolean isBgJob;

    /**
     * Rejects a null account here, so getAccount never returns null; the two flags are stored as
     * given.
     */
    public DatabaseSessionParams(Account account, boolean isAutoBackup, boolean isBgJob) {
        if (account == null) {
            throw new NullPointerException("the account is null");
        }
        this.account = account;
        this.isAutoSync = isAutoBackup;
        this.isBgJob = isBgJob;
    }

    @Override
    public Account getAccount() {
        return account;
    }

    @Override
    public boolean isAutoSync() {
        return isAutoSync;
    }

    @Override
    public boolean isBgJob() {
        return isBgJob;
    }

    /**
     * A background job starts nothing here; otherwise DatabaseService is contacted through
     * ServiceUtils.send with a null third argument, and that service executes the current session
     * itself.
     */
    @Override
    public void startExecEnvironment(Context context) {
        if (!isBgJob) {
            ServiceUtils.send(context, DatabaseService.class, null);
        }
    }

    @Override
    public String toString() {
        return "BackupSessionParams{"
                + "account=" + account
                + ", isAutoBackup=" + isAutoSync
                + ", isBgJob=" + isBgJob
                + '}';
    }

    public JSONObject toJsonObject() {
        return null;
    }

    public static class Factory {
        /**
         * Always returns null and never reads json; callers must check the result.
         */
        public static DatabaseSessionParams create(JSONObject json) throws JSONException {
            return null;
        }
    }
}
