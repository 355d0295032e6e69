/*
 * Plain holder of public, mutable fields with no logic or validation of its own.
 */
package com.market.sdk;

public class UpdateInfo {
  public long timestamp;
  public String versionName;
  public int versionCode;
  public boolean forceUpdate;
  public String updateLog;
  public String downloadUrl;
  public long fileSize;
  public String md5;
}
