/*
 * Carries the account for an upload session and can be turned into JSON and back, with the nested
 * Factory reading the same two keys that toJsonObject writes. Starting the session only hands
 * UploadSessionService to ServiceUtils.send with no extras, because that service ignores its
 * intent and takes its work from UploadSessionManager's current session.
 */
package com.xiaomi.cloudkit.filesync.session.params;

import android.accounts.Account;
import android.content.Context;

import com.xiaomi.cloudkit.common.utils.CKLogger;
import com.xiaomi.cloudkit.filesync.bean.TransferTaskItem;
import com.xiaomi.cloudkit.filesync.session.service.UploadSessionService;
import com.xiaomi.cloudkit.filesync.utils.ServiceUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Upload 任务的 Session 参数实体
 */
public class UploadSessionParams extends SessionParams implements TransferParams {

    public final Account account;

    public final TransferTaskItem.TransferType transferType = TransferTaskItem.TransferType.UPLOAD;

    public UploadSessionParams(Account account) {
        // Rejects a null account up front, since getAccount returns it and toJsonObject
        // dereferences it without further checks.
        if (account == null) {
            throw new NullPointerException("the account is null");
        }
        this.account = account;
    }

    @Override
    public Account getAccount() {
        return account;
    }

    @Override
    public TransferTaskItem.TransferType getTransferType() {
        return transferType;
    }

    @Override
    public void startExecEnvironment(Context context) {
        CKLogger.i("UploadSessionParams", "session start");
        ServiceUtils.send(context, UploadSessionService.class, null);
    }

    @Override
    public JSONObject toJsonObject() {
        try {
            JSONObject jsonObject = new JSONObject();
            // These keys must match the ones Factory.create reads, or a round trip through JSON
            // fails.
            jsonObject.put("account_name", account.name);
            jsonObject.put("account_type", account.type);
            return jsonObject;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public String toString() {
        return "UploadSessionParams{" +
                "transferType=" + transferType +
                '}';
    }

    @SuppressWarnings("WeakerAccess")
    public static class Factory {

        public static UploadSessionParams create(JSONObject jsonObject) throws JSONException {
            // getString throws JSONException when either key is missing, so a partial object
            // yields no params.
            String accountName = jsonObject.getString("account_name");
            String accountType = jsonObject.getString("account_type");
            return new UploadSessionParams(new Account(accountName, accountType));
        }

    }

}
