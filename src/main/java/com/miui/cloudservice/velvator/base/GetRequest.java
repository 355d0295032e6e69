/*
 * Wraps one GET so VelvaTorHttpClient can resend it: each fetch builds a fresh cookie header from
 * the account's service token, invalidating the previous token first when refreshToken is true,
 * and returns the response body unchanged through the identity codec.
 */
package com.miui.cloudservice.velvator.base;

import android.accounts.Account;
import android.content.Context;

import java.io.IOException;

import app.velvator.protocol.RequestSender;
import sdk.cloud.base.crypto.EncryptionException;
import lib.cloud.net.http.client.HttpRequests;

class GetRequest implements VelvaTorHttpClient.RetryableRequest {
    final String url;
    final Context context;
    final Account account;
    final VelvaTorHttpClient client;

    GetRequest(VelvaTorHttpClient client, String url, Context context, Account account) {
        this.client = client;
        this.url = url;
        this.context = context;
        this.account = account;
    }

    @Override
    public String fetch(boolean refreshToken)
            throws RequestSender.RequestSenderException, IOException, EncryptionException {
        return HttpRequests.getAsString(url,
                client.buildCookieHeader(context, account, refreshToken), VelvaTorHttpClient.codec);
    }
}
