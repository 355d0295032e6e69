/*
 * Wraps android.util.Log: it prefixes each tag with AiCrEngine_ and drops debug-level messages
 * unless a build flag enabled them.
 */
package com.xiaomi.aicr.common;

import android.util.Log;

import java.lang.reflect.Field;

public class SmartLog {
   public static final String TAG_AICR_ENGINE_PRE = "AiCrEngine_";
   /**
    * Stays false when BuildConfig or its fields can't be read, because the catch leaves the block
    * before any assignment.
    */
   static boolean sDebug = false;

   // Debug logging is enabled for debug builds or the demo flavor
   static {
      readBuildConfig: {
         Field buildTypeField;
         Field flavorField;
         String buildType;
         String flavor;
         try {
            Class buildConfig = Class.forName("com.xiaomi.aicr.BuildConfig");
            buildTypeField = buildConfig.getField("BUILD_TYPE");
            flavorField = buildConfig.getField("FLAVOR");
            buildType = (String)buildTypeField.get((Object)null);
            flavor = (String)flavorField.get((Object)null);
         } catch (Exception e) {
            e.printStackTrace();
            break readBuildConfig;
         }

         if (!buildType.equals("debug") && !flavor.equals("demo")) {
            sDebug = false;
         } else {
            sDebug = true;
         }
      }

   }

   /**
    * Example: d("ManagerBase", msg) logs under AiCrEngine_ManagerBase only when sDebug is true;
    * otherwise nothing is logged and 0 is returned.
    */
   public static int d(String tag, String msg) {
      return sDebug ? Log.d("AiCrEngine_" + tag, msg) : 0;
   }

   public static int e(String tag, String msg) {
      // Error, info, verbose and warning levels always log, whatever the value of sDebug.
      return Log.e("AiCrEngine_" + tag, msg);
   }

   public static int e(String tag, String msg, Exception tr) {
      return Log.e("AiCrEngine_" + tag, msg, tr);
   }

   public static int i(String tag, String msg) {
      return Log.i("AiCrEngine_" + tag, msg);
   }

   public static boolean isDebug() {
      return sDebug;
   }

   public static int v(String tag, String msg) {
      return Log.v("AiCrEngine_" + tag, msg);
   }

   public static int w(String tag, String msg) {
      return Log.w("AiCrEngine_" + tag, msg);
   }
}
