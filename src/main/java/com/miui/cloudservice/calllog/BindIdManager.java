/*
 * Gets a SIM's bind id for its activation ticket from CallLogBinder, and turns the binder's
 * MiCloudServerException into the SDK's CloudServerException with the same status code.
 */
package com.miui.cloudservice.calllog;

import android.accounts.Account;
import android.content.Context;
import android.content.SyncResult;

import com.xiaomi.accountsdk.account.data.ExtendedAuthToken;
import com.xiaomi.micloudsdk.exception.CloudServerException;

import miui.net.exception.MiCloudServerException;

/**
 * The bind id of a SIM's activation ticket (CallLogBinder), -1 when there is none.
 */
public class BindIdManager {
    public static long fetchBindId(Context context, String ticket, Account account, ExtendedAuthToken token,
            SyncResult syncResult, String simId, int simSlot) throws CloudServerException {
        try {
            return CallLogBinder.getBindId(context, ticket, account, token, syncResult);
        } catch (MiCloudServerException e) {
            // The new exception is built from the status code alone, so callers see the same code
            // under the SDK's exception type.
            throw new CloudServerException(e.statusCode);
        }
    }
}
