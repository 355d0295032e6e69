/*
 * Sends the report and feedback texts built by SimUtils as SMS. Each text ends with a comma and a
 * digest computed from the body without its three-letter prefix, joined with the caller's token.
 * All three public methods follow the same build, digest and send path.
 */
package com.miui.cloudservice.device;

import android.content.Context;
import android.telephony.SmsManager;
import android.text.TextUtils;

import java.util.ArrayList;

public class SmsHelper {

    /**
     * Format of sms: mfr,userId,msgId,time,cmd,digest
     */
    public static boolean feedback(Context context, String userId, String msgId,
            String time, String cmd, String token, String address) {
        boolean state = true;
        String messageBody = SimUtils.createFeedbackSms(context, userId,
                msgId, time, cmd);
        // The substring drops "mfr,", so for userId "u1", msgId "m1", time "t" and cmd "c" the
        // digest input is "u1,m1,t,c,token", passed along with 6.
        String md5Digest = Md5.getLastMd5Digest(
                messageBody.substring("mfr".length() + 1) + "," + token,
                6);
        sendSms(context, address, messageBody + "," + md5Digest);
        // state is never changed, so the result is true even when sendSms returns early or the
        // send fails.
        return state;
    }

    /**
     * Format of sms: mfs,userId,msgId,time,[count,cellId,lac,mcc,mnc,...]
     * simMcc,simMnc,radioType,networkOperator,simCountryIso,digest
     */
    public static boolean reportLocationBySim(Context context, String userId, String msgId,
            String time, String token, String address) {
        boolean state = true;
        String messageBody = SimUtils.createSimLocationSms(context, userId,
                msgId, time);
        String md5Digest = Md5.getLastMd5Digest(
                messageBody.substring("mfs".length() + 1) + "," + token, 6);
        sendSms(context, address, messageBody + "," + md5Digest);
        return state;
    }

    /**
     * format of sms: mfg,userId,msgId,time,latitude,longitude,digest
     */
    public static boolean reportLocationByGps(Context context, String userId, String msgId,
            String time, double latitude, double longitude, String token, String address) {
        boolean state = true;
        String messageBody = SimUtils.createGpsLocationSms(context, userId,
                msgId, time, latitude, longitude);
        String md5Digest = Md5.getLastMd5Digest(
                messageBody.substring("mfg".length() + 1) + "," + token, 6);
        sendSms(context, address, messageBody + "," + md5Digest);
        return state;
    }

    /**
     * Nothing is sent for a null or empty address. Longer text is split by divideMessage and sent
     * as one multipart message with no sent or delivery intents. Any exception from sending is
     * swallowed.
     */
    private static void sendSms(Context context, String destinationAddress, String text) {
        if (TextUtils.isEmpty(destinationAddress)) {
            return;
        }

        SmsManager smsManager = SmsManager.getDefault();
        ArrayList<String> messages = smsManager.divideMessage(text);
        try {
            smsManager.sendMultipartTextMessage(destinationAddress, null, messages, null, null);
        } catch (Exception e) {
            // ignore
        }
    }
}
