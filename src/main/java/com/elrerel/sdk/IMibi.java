package com.elrerel.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

/**
 * Entry points into the Mibi payment app. Every method builds its own intent, so callers hand over
 * a signed order string and read results in onActivityResult using the request code each method
 * names.
 */
public interface IMibi {
    /**
     * deduct money from mibi prepaid balance or bound channel
     */
    public void deduct(Activity activity, String sign, IMibiAccountProvider accountProvider, Bundle extra);

    /**
     * jump to signing page
     *
     * @param activity
     * @param sign              sign order
     * @param accountProvider   may be null
     * @param extra             extra may null, or contains values below:
     *                          int signDeductRequestCode: requestCode for startActivityForResult, -1 for none callback
     *                          String sign_deduct_channel: channel to sign deduct.
     */
    public void signDeduct(Activity activity, String sign, IMibiAccountProvider accountProvider, Bundle extra);

    /**
     * whether or not this channel is supported to sign deduct
     *
     * @return false if not support
     */
    public boolean supportSignDeduct(Context context, String channel);

    /**
     * whether or not MIBI support this mode of pay.
     *
     * @return false if not support
     */
    public boolean supportChannelPay(Context context, String channel);

    /**
     * jump to pay page
     *
     * @param activity
     * @param sign              sign order
     * @param accountProvider   may be null
     * @param extra             extra may null, otherwise passed on to the pay page
     */
    public void payForOrder(Activity activity, String sign, IMibiAccountProvider accountProvider, Bundle extra);

    /**
     * set channels to ask mibi what channel to recommend to deduct next time
     *
     * @param activity
     * @param channelsType  channels type
     * @param marketType    depict market type
     * @param orderFee      fee of the order
     * @param requestCode   request code for startActivityForResult, to make sure the results match requests
     * @return if not support, false will be returned
     */
    public boolean requestChannels(Activity activity, MibiFactory.CHANNELS_TYPE channelsType, String marketType, long orderFee, int requestCode);
}
