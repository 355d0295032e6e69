package com.miui.cloudservice.alipay.provision.support;

import android.os.Build;

/**
 * Picks one IKeyStoreService implementation per process by SDK level, created on first use and
 * then reused.
 */
public class KeyStoreService {
    private static IKeyStoreService sInstance;

    /**
     * Synchronized so concurrent first calls cannot create two instances.
     */
    public static synchronized IKeyStoreService getInstance() {
        if (sInstance == null) {
            // Checked from newest to oldest; U and later use V34 (the AIDL service), T uses V33, R
            // and S use V30, O up to R use V26, and older releases use V19.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                sInstance = new KeyStoreServiceV34();
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                sInstance = new KeyStoreServiceV33();
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                sInstance = new KeyStoreServiceV30();
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                sInstance = new KeyStoreServiceV26();
            } else {
                sInstance = new KeyStoreServiceV19();
            }
        }
        return sInstance;
    }
}
