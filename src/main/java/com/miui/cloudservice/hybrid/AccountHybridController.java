/*
 * Binds an activity, account, hybrid view and URL interceptor to a web app interface by passing
 * all four unchanged to CommonWebAppInterface.
 */
package com.miui.cloudservice.hybrid;

import android.accounts.Account;
import android.app.Activity;

import miuix.hybrid.HybridView;

public class AccountHybridController extends CommonWebAppInterface {
    public AccountHybridController(Activity activity, Account account, HybridView hybridView, UrlInterceptor urlHandler) {
        super(activity, account, hybridView, urlHandler);
    }
}
