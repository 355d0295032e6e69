/*
 * Turns each payment request into an intent aimed at the com.xiaomi.payment package and starts it
 * with startActivityForResult from the caller's activity. Deduct, sign-deduct and channel requests
 * go straight to actions in that package, and the sign-deduct and channel paths first check that
 * the action resolves. Order payment picks, by the version code MibiFactory reports, between a URI
 * launch into the payment app and a local transition activity, which is handed the account
 * provider through AccountProviderHolder. The two support checks only inspect versions and
 * resolvability and launch nothing.
 */
package com.elrerel.sdk.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.elrerel.sdk.IMibi;
import com.elrerel.sdk.IMibiAccountProvider;
import com.elrerel.sdk.MibiFactory;
import com.elrerel.sdk.account.AccountProviderHolder;

import java.security.InvalidParameterException;

public class MibiAppImp implements IMibi {
    private static final String TAG = "MibiAppImp";

    /**
     * jump to deduct page
     */
    @Override
    public void deduct(Activity activity, String sign, IMibiAccountProvider accountProvider, Bundle extra) {
        // Both deduct and signDeduct reject a null activity or an empty sign with
        // InvalidParameterException before any intent is built.
        if (activity == null) {
            throw new InvalidParameterException("activity cannot be null");
        }
        if (TextUtils.isEmpty(sign)) {
            throw new InvalidParameterException("the value of order can not be empty!");
        }
        Intent intent = new Intent("com.xiaomi.action.DEDUCT");
        intent.setPackage("com.xiaomi.payment");
        intent.putExtra("deductSignOrder", sign);
        // The request code stays -1 when extra is null or lacks the key, and Android returns no
        // onActivityResult for a negative code.
        int requestCode = -1;
        String channel = null;
        if (extra != null) {
            requestCode = extra.getInt("deductRequestCode", -1);
            channel = extra.getString("deductChannel");
        }
        // The channel extra is always put, so the target sees the key even when its value is null.
        intent.putExtra("deductChannel", channel);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * jump to signing page
     *
     * @param activity
     * @param sign     sign order
     * @param extra    extra may null, or contains values below:
     *                 int signDeductRequestCode: requestCode for startActivityForResult, -1 for none callback
     *                 String sign_deduct_channel: channel to sign deduct.
     */
    @Override
    public void signDeduct(Activity activity, String sign, IMibiAccountProvider accountProvider, Bundle extra) {
        if (activity == null) {
            throw new InvalidParameterException("activity cannot be null");
        }
        if (TextUtils.isEmpty(sign)) {
            throw new InvalidParameterException("the value of order can not be empty!");
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setPackage("com.xiaomi.payment");
        intent.setAction("com.xiaomi.action.SIGN_DEDUCT");
        // When nothing handles the action, the method only logs and returns, so the caller gets no
        // result callback; supportSignDeduct runs the same check in advance.
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            Log.e(TAG, "sign deduct not support in this version");
            return;
        }
        int requestCode = -1;
        String channel = null;
        if (extra != null) {
            // These keys differ from the ones deduct reads: signDeductRequestCode and
            // sign_deduct_channel instead of deductRequestCode and deductChannel.
            requestCode = extra.getInt("signDeductRequestCode", -1);
            channel = extra.getString("sign_deduct_channel");
        }
        intent.putExtra("deductSignOrder", sign);
        intent.putExtra("sign_deduct_channel", channel);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public boolean supportSignDeduct(Context context, String channel) {
        // this version only supports signing the WXPAY deduct channel
        if ("1.4.1-alpha".equals(MibiFactory.getMibiVersionName(context))) {
            // This early return skips the resolve check, so for that version name the answer
            // depends only on the channel, and ALIPAYDEDUCT gives false.
            return "WXPAYDEDUCT".equals(channel);
        }
        // A null or empty channel, or either of the two deduct channels, falls through to the
        // resolve check; any other value, such as "UNIONPAY", returns false without asking the
        // package manager.
        if (!TextUtils.isEmpty(channel) && !"WXPAYDEDUCT".equals(channel) && !"ALIPAYDEDUCT".equals(channel)) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setPackage("com.xiaomi.payment");
        intent.setAction("com.xiaomi.action.SIGN_DEDUCT");
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            Log.e(TAG, "sign deduct not support in this version");
            return false;
        }
        return true;
    }

    /**
     * whether or not MIBI support this mode of pay.
     *
     * @return false if not support
     */
    @Override
    public boolean supportChannelPay(Context context, String channel) {
        // global version doesn't support channel pay
        if (MibiFactory.isGlobalVersion(context)) {
            return false;
        }
        // alpha and stable builds have different minimum version codes
        if (MibiFactory.isAlphaVersion(context)) {
            // The alpha threshold is inclusive: 1048117 passes and 1048116 fails.
            return MibiFactory.getMibiVersionCode(context) >= 1048117;
        }
        // The stable threshold is exclusive: 1048105 fails and 1048106 passes.
        return MibiFactory.getMibiVersionCode(context) > 1048105;
    }

    /**
     * jump to pay page
     *
     * @param activity
     * @param sign     sign order
     * @param extra    extra may null, otherwise passed on to the pay page
     */
    @Override
    public void payForOrder(Activity activity, String sign, IMibiAccountProvider accountProvider, Bundle extra) {
        if (activity == null) {
            throw new InvalidParameterException("activity cannot be null");
        }
        // A version code of 1033001 or more takes the URI path, and anything lower goes through
        // the local transition activity.
        if (MibiFactory.getMibiVersionCode(activity) >= 1033001) {
            payForOrderByResult(activity, sign, accountProvider, extra);
        } else {
            payForOrderByResponse(activity, sign, accountProvider, extra);
        }
    }

    /**
     * used for version code 1033001 and above
     * @param activity
     * @param sign
     * @param accountProvider
     * @param extra
     */
    private void payForOrderByResult(Activity activity, String sign, IMibiAccountProvider accountProvider, Bundle extra) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setPackage("com.xiaomi.payment");
        intent.setData(Uri.parse("https://app.mibi.xiaomi.com?id=mibi.pay"));
        Bundle bundle;
        // A caller-supplied bundle is itself changed by putting "order" into it, and it travels
        // nested under payment_fragment_arguments rather than spread over the intent's extras.
        if (extra == null) {
            bundle = new Bundle();
        } else {
            bundle = extra;
        }
        bundle.putString("order", sign);
        intent.putExtra("payment_fragment_arguments", bundle);
        // Both pay paths use the fixed request code 424, so callers match results on that value.
        activity.startActivityForResult(intent, 424);
    }

    private void payForOrderByResponse(Activity activity, String sign, IMibiAccountProvider accountProvider, Bundle extra) {
        // Only this path stores the account provider, even when it is null; the URI path ignores
        // it.
        AccountProviderHolder.put(accountProvider);
        Intent intent = new Intent(activity, MibiTransitionActivity.class);
        intent.putExtra("order", sign);
        if (extra != null) {
            // The extras are merged at the top level after "order", so an "order" key inside extra
            // replaces sign.
            intent.putExtras(extra);
        }
        activity.startActivityForResult(intent, 424);
    }

    @Override
    public boolean requestChannels(Activity activity, MibiFactory.CHANNELS_TYPE type, String marketType, long orderFee, int requestCode) {
        Intent intent = new Intent();
        intent.setPackage("com.xiaomi.payment");
        intent.setAction("com.xiaomi.action.REQUEST_CHANNELS");
        // A true result means only that the activity was started, not that any channels came back.
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            return false;
        }
        // The type must not be null, because name() is called on it to pass the enum constant's
        // name.
        intent.putExtra("requestChannelType", type.name());
        intent.putExtra("marketType", marketType);
        intent.putExtra("orderFee", orderFee);
        activity.startActivityForResult(intent, requestCode);
        return true;
    }
}
