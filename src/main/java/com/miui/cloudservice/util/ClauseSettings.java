/*
 * Gates cloud configuration fetching on device provisioning or clause agreement, and derives a
 * 0-99 bucket per device from ANDROID_ID. startIfProvisioned checks the two global settings;
 * scheduleCloudConfigFetch then runs one fetch at once and schedules later ones through the job
 * service.
 */
package com.miui.cloudservice.util;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import com.miui.cloudservice.cloudcontrol.FetchCloudConfigJobService;
import com.miui.cloudservice.cloudcontrol.FetchConfigTask;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import miui.cloud.common.XLogger;

public class ClauseSettings {
    /**
     * -1 marks "not computed yet"; once a bucket is set, later calls reuse it without hashing
     * again.
     */
    private static volatile int sDeviceBucket = -1;

    /**
     * 取值范围: 0-99
     */
    public static int getDeviceBucket(Context context) {
        int bucket;
        // Not synchronized: concurrent first calls may each hash, but with the same ANDROID_ID
        // they store the same value.
        if (sDeviceBucket == -1) {
            String key = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            // A device without an ANDROID_ID lands in bucket 0.
            if (TextUtils.isEmpty(key)) {
                bucket = 0;
            } else {
                try {
                    MessageDigest digest = MessageDigest.getInstance("MD5");
                    byte[] bytes = digest.digest(key.getBytes());

                    long hash = 0;
                    // Shifting the long left by 8 for each byte keeps only the last eight of the
                    // sixteen MD5 bytes, read big-endian.
                    for (byte aByte : bytes) {
                        hash = (hash << 8) | (aByte & 0xFF);
                    }
                    // Example: a folded hash of 1234567 gives bucket 67.
                    bucket = (int) (Math.abs(hash) % 100);
                } catch (NoSuchAlgorithmException e) {
                    throw new IllegalStateException("Do not have md5 MessageDigest.");
                }
            }
            sDeviceBucket = bucket;
        } else {
            bucket = sDeviceBucket;
        }
        return bucket;
    }

    /**
     * 立即发起一次云控配置请求，并调度后续的配置拉取
     */
    public static void scheduleCloudConfigFetch(Context context) {
        // The immediate fetch runs on FetchConfigTask's executor, so this returns before the
        // config arrives.
        fetchCloudConfigAsync(context);

        FetchCloudConfigJobService.scheduleFetch(context);
    }

    /**
     * Starts the cloud config fetch once provisioning is completed or the clause is agreed.
     *
     * @noinspection UnusedReturnValue
     */
    public static boolean startIfProvisioned(Context context) {
        // Either condition is enough: a provisioned device or an agreed clause lets the fetch
        // start.
        if (!isProvisioned(context) && !isClauseAgreed(context)) {
            XLogger.logd("provision not completed & clause not agreed");
            return false;
        }
        scheduleCloudConfigFetch(context);
        return true;
    }

    private static boolean isProvisioned(Context context) {
        return Settings.Global.getInt(context.getContentResolver(), Settings.Global.DEVICE_PROVISIONED, 0) != 0;
    }

    /**
     * The clause agreement is the global setting "clause_agreed", written when the
     * com.miui.clause_agreed broadcast arrives.
     */
    public static boolean isClauseAgreed(Context context) {
        return Settings.Global.getInt(context.getContentResolver(), "clause_agreed", 0) != 0;
    }

    public static void setClauseAgreed(Context context) {
        Settings.Global.putInt(context.getContentResolver(), "clause_agreed", 1);
    }

    private static void fetchCloudConfigAsync(Context context) {
        new FetchConfigTask(context).executeOnExecutor(FetchConfigTask.executor);
    }
}
