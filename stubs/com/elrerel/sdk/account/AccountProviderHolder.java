// Stand-in for the payment SDK's hand-over of the account provider to its pay page.
package com.elrerel.sdk.account;

import com.elrerel.sdk.IMibiAccountProvider;

public class AccountProviderHolder {
    private static volatile IMibiAccountProvider provider;

    public static void put(IMibiAccountProvider accountProvider) {
        provider = accountProvider;
    }

    public static IMibiAccountProvider get() {
        return provider;
    }
}
