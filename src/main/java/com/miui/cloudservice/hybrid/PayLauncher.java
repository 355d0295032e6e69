/*
 * Static wrappers that pack options into a Bundle and hand an order to the payment client from
 * PaymentManager for the given activity: a payment with channel and balance choice, a
 * sign-and-deduct request, a plain deduct request, and a channel query. Each call starts the
 * request and returns without waiting for its result.
 */
package com.miui.cloudservice.hybrid;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.miui.cloudservice.provider.PayResultCallback;

import vendor.payment.client.PaymentHandler;
import vendor.payment.client.PaymentManager;

public class PayLauncher {
    public static void startPayment(Activity activity, String order, String channelId, boolean balance, String paramsJson, int requestCode) {
        Bundle options = new Bundle();
        options.putString("channel", channelId);
        options.putBoolean("useBalance", balance);
        // Extra parameters are added only when non-empty, so a null or empty JSON string leaves
        // the key out; the sign-deduct and deduct requests follow the same rule.
        if (!TextUtils.isEmpty(paramsJson)) {
            options.putString("mibi_extra_params", paramsJson);
        }
        // Only this route passes a result callback; the sign-deduct and deduct calls pass null.
        PayResultCallback callback = new PayResultCallback(activity);
        PaymentHandler handler = PaymentManager.getInstance(activity);
        handler.payForOrder(activity, requestCode, order, callback, options);
    }

    public static void startSignDeduct(Activity activity, String order, String code, String paramsJson, int requestCode) {
        Bundle options = new Bundle();
        // The request code goes both into the options and into the call itself.
        options.putInt("signDeductRequestCode", requestCode);
        options.putString("sign_deduct_channel", code);
        if (!TextUtils.isEmpty(paramsJson)) {
            options.putString("mibi_extra_params", paramsJson);
        }
        PaymentHandler handler = PaymentManager.getInstance(activity);
        handler.signDeduct(activity, requestCode, order, null, options);
    }

    public static void startDeduct(Activity activity, String order, String channelId, String paramsJson, int requestCode) {
        Bundle options = new Bundle();
        options.putString("deductChannel", channelId);
        if (!TextUtils.isEmpty(paramsJson)) {
            options.putString("mibi_extra_params", paramsJson);
        }
        PaymentHandler handler = PaymentManager.getInstance(activity);
        handler.deduct(activity, requestCode, order, null, options);
    }

    public static void startPaymentWithListener(Activity activity, PaymentManager.ChannelType channelType, String order, long maxCostFen, int numDays) {
        PaymentHandler handler = PaymentManager.getInstance(activity);
        // maxCostFen and numDays are forwarded unchanged; no options Bundle or callback is built
        // here.
        handler.requestChannels(activity, channelType, order, maxCostFen, numDays);
    }
}
