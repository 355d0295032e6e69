/*
 * Wraps one POST of a prebuilt string body so VelvaTorHttpClient can resend it after a failure.
 * The same entity object is sent on every attempt, while each fetch asks the client for a new
 * cookie header, invalidating the old service token first when refreshToken is true.
 */
package com.miui.cloudservice.velvator.base;

import android.accounts.Account;
import android.content.Context;

import java.io.IOException;

import org.apache.http.entity.StringEntity;

import app.velvator.protocol.RequestSender;
import sdk.cloud.base.crypto.EncryptionException;
import lib.cloud.net.http.client.HttpRequests;

class PostRequest implements VelvaTorHttpClient.RetryableRequest {
    final StringEntity entity;
    final String url;
    final Context context;
    final Account account;
    final VelvaTorHttpClient client;

    PostRequest(VelvaTorHttpClient client, String url, StringEntity entity, Context context,
                       Account account) {
        this.client = client;
        this.url = url;
        this.entity = entity;
        this.context = context;
        this.account = account;
    }

    @Override
    public String fetch(boolean refreshToken)
            throws RequestSender.RequestSenderException, IOException, EncryptionException {
        return HttpRequests.postAsString(url, entity,
                client.buildCookieHeader(context, account, refreshToken), VelvaTorHttpClient.codec);
    }
}
