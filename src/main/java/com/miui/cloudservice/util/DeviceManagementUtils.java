/*
 * Reports whether the device is under device management by someone other than a device owner of
 * type 1. Both checks call DevicePolicyManager methods by reflection. A failed lookup or call is
 * logged and answered with false, so on a platform lacking these methods the device looks
 * unmanaged.
 */
package com.miui.cloudservice.util;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;

import java.lang.reflect.InvocationTargetException;

import miui.cloud.common.XLogger;

public class DeviceManagementUtils {
    public static boolean isDeviceOwnerManaged(Context context) {
        // Starts true, but every path reassigns it: the reflected comparison on success, or false
        // on any caught reflection failure.
        boolean result = true;
        DevicePolicyManager devicePolicyManager = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        ComponentName componentName = null;
        try {
            // The calling user's device owner component is fetched first because
            // getDeviceOwnerType takes it as its argument.
            componentName = (ComponentName) devicePolicyManager.getClass().getMethod("getDeviceOwnerComponentOnCallingUser").invoke(devicePolicyManager);
            result = (int) devicePolicyManager.getClass().getMethod("getDeviceOwnerType", ComponentName.class).invoke(devicePolicyManager, componentName) == 1;
        } catch (NoSuchMethodException e) {
            XLogger.loge("OperatorUtil Reflect isDeviceManaged failed: ", e);
            result = false;
        } catch (IllegalAccessException e) {
            XLogger.loge("OperatorUtil Reflect isDeviceManaged failed: ", e);
            result = false;
        } catch (InvocationTargetException e) {
            XLogger.loge("OperatorUtil Reflect isDeviceManaged failed: ", e);
            result = false;
        }
        return result;
    }

    public static boolean isManagedByOthers(Context context) {
        // isDeviceManaged runs first, so the owner-type lookup is skipped on unmanaged devices; a
        // failed owner lookup yields false, which makes this true for any managed device.
        return isDeviceManaged(context) && (!isDeviceOwnerManaged(context));
    }

    private static boolean isDeviceManaged(Context context){
        // Special regions are reported as unmanaged without touching the policy service.
        if (RegionUtils.isSpecialRegion()) {
            return false;
        }
        DevicePolicyManager devicePolicyManager =
                (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        try {
            return (Boolean) devicePolicyManager.getClass().getMethod("isDeviceManaged").invoke(devicePolicyManager);
        } catch (NoSuchMethodException e) {
            XLogger.loge("OperatorUtil Reflect isDeviceManaged failed: ", e);
            return false;
        } catch (IllegalAccessException e) {
            XLogger.loge("OperatorUtil Reflect isDeviceManaged failed: ", e);
            return false;
        } catch (InvocationTargetException e) {
            XLogger.loge("OperatorUtil Reflect isDeviceManaged failed: ", e);
            return false;
        }
    }
}
