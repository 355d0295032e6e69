// Stand-in for the payment app's transition (pay) page: it signs the caller's account in (the
// account provider handed over, else the com.xiaomi account) and reports through the SDK's
// LoginResultHandler; the payment app is not here, so the order is left unpaid and the caller gets
// RESULT_CANCELED.
package com.elrerel.sdk.app;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.elrerel.sdk.IMibiAccountProvider;
import com.elrerel.sdk.account.AccountProviderHolder;
import com.elrerel.sdk.account.LoginCallback;

import java.lang.reflect.Proxy;

public class MibiTransitionActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LoginCallback login = (LoginCallback) Proxy.newProxyInstance(getClassLoader(),
                new Class<?>[] {LoginCallback.class}, new LoginResultHandler(this));
        IMibiAccountProvider provider = AccountProviderHolder.get();
        Account[] accounts = provider != null ? provider.getAccountsByType("com.xiaomi")
                : AccountManager.get(this).getAccountsByType("com.xiaomi");
        if (accounts.length == 0) {
            login.onFailed(null, RESULT_CANCELED, "no account", null);
        } else {
            login.onSuccess(accounts[0].name, new Bundle());
        }
    }

    // Signed in: the payment app would take the order now.
    void handleSuccess(Bundle result) {
        handleFailure(RESULT_CANCELED, "payment app unavailable", result);
    }

    void handleFailure(Integer code, String message, Bundle result) {
        Intent data = new Intent();
        if (result != null) {
            data.putExtras(result);
        }
        data.putExtra("code", code);
        data.putExtra("message", message);
        setResult(RESULT_CANCELED, data);
        finish();
    }
}
