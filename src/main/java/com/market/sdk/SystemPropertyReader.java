/*
 * Reads Android system properties by reflection on SystemProperties.get, which is looked up once
 * at class load; errors are logged, and errors or empty values return the caller's default.
 */
package com.market.sdk;

import android.text.TextUtils;

import com.market.sdk.utils.Logger;

import java.lang.reflect.Method;

public class SystemPropertyReader {
  private static Class<?> systemPropertiesClass;
  private static Method getMethod;

  static {
    try {
      systemPropertiesClass = Class.forName("android.os.SystemProperties");
      getMethod = systemPropertiesClass.getDeclaredMethod("get", String.class, String.class);
    } catch (Exception e) {
      Logger.error("MarketSdkUtils", e.getMessage(), e);
    }
  }

  public static String getProperty(String key, String defaultValue) {
    try {
      // If the lookup failed at load, getMethod is null and the exception thrown here still yields
      // defaultValue.
      String value = (String) getMethod.invoke(systemPropertiesClass, key, defaultValue);
      return TextUtils.isEmpty(value) ? defaultValue : value;
    } catch (Exception e) {
      Logger.error("MarketSdkUtils", e.getMessage(), e);
      return defaultValue;
    }
  }
}
