/*
 * Checks the privacy key in the background through PrivacyApi.checkPrivacyKey and yields that
 * Boolean. When the check throws any of the listed crypto, I/O or response exceptions, it logs the
 * exception and yields null instead. The static single-thread executor runs tasks submitted to it
 * one after another.
 */
package com.miui.cloudservice.state.userinfo;

import android.os.AsyncTask;

import com.miui.cloudservice.network.error.HttpResponseException;
import com.miui.cloudservice.privacy.PrivacyApi;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

import miui.cloud.common.XLogger;
import sdk.cloud.base.crypto.EncryptionException;

public class PrivacyKeyCheckTask extends AsyncTask<Void, Void, Boolean> {
    public static final ExecutorService executor = Executors.newSingleThreadExecutor();

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            return PrivacyApi.checkPrivacyKey("BRIVATOR_ALL");
        } catch (EncryptionException | BadPaddingException | IllegalBlockSizeException | IOException
                | PrivacyApi.BadResponseException | HttpResponseException e) {
            XLogger.loge(e);
        }

        return null;
    }
}
