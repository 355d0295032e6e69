/*
 * String constants for statistics reporting: an app id and channel, parameter key names used when
 * recording events, and parameter values grouped in nested classes.
 */
package com.xiaomi.cloudkit.common.stat;

public class CKOneTrackConstants {
  public final static String APP_ID = "YOUR_APP_ID";
  public final static String CHANNEL = "com.xiaomi.cloudkit";

  public static class Event {
  }

  public static class Param {
    public final static String ACTION = "action";
    public final static String CONTENT = "content";
    public final static String GROUP = "group";
  }

  public static class Tip {
  }

  //给上报参数赋值的参数值，专门存在此处：
  public static class ParamValue {
    public final static String SPACE_FULL = "space_full";

  }
}
