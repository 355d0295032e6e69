package com.xiaomi.taiyi.sdk.transfer.data;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import util.AppInfo;
import util.SystemInfo;

/**
 * AI请求头部信息，包含应用信息、AI能力信息、系统信息等
 *
 * @see AIPackage
 * @see AITransfer
 */
public final class AIHeaders extends AIPackage {

  /**
   * Android unparcels this type through a public static field named CREATOR. The nested class
   * shares that name.
   */
  public static final CREATOR CREATOR = new CREATOR();

  /**
   * Leaves every key unset, so the getters return their defaults: "" for strings, -1 for most
   * numbers, and 0 for the ability version.
   */
  public AIHeaders() {
  }

  /**
   * Fills only the caller identity and SDK fields. The thread id, request id and time fields stay
   * unset until their setters or setTime run.
   */
  public AIHeaders(@NonNull Context context) {
    super();
    AppInfo info = AppInfo.Companion.from(context);
    setAppCode(info.getAppCode());
    setAppSignature(info.getAppSignature());
    setProductCode(info.getProductCode());
    setUid(SystemInfo.uid());
    setPid(SystemInfo.pid());
    setProcessName(SystemInfo.getMY_PROCESS_NAME());
    setPackageName(info.getPackageName());
    setAppVersionCode(info.getVersionCode());
    setAppVersionName(info.getVersionName());
    // These fixed SDK code and name values go into every header built from a Context.
    setSdkCode(100);
    setSdkName("1.0.0-22c36cc-250904-SNAPSHOT04");
  }

  /**
   * Only CREATOR calls this. Reading the key/value content is left to AIPackage.
   */
  private AIHeaders(Parcel in) {
    super(in);
  }

  /**
   * 获取调用方客户端ID
   *
   * @return 客户端ID
   */
  public String getClientId() {
    // The null check makes the getter return "" even when getString yields null despite the
    // default. The other string getters follow the same rule.
    String value = getString("ai_client_id", "");
    return value != null ? value : "";
  }

  /**
   * 获取AI能力API
   *
   * @return 能力API
   */
  public String getAbilityApi() {
    String value = getString("ai_api", "");
    return value != null ? value : "";
  }

  /**
   * 获取AI能力名称
   *
   * @return 能力名称
   */
  public String getAbilityName() {
    String value = getString("ai_name", "");
    return value != null ? value : "";
  }

  /**
   * 获取AI能力版本
   *
   * @return 能力版本
   */
  public long getAbilityVersion() {
    // Unlike the other numeric fields, this one defaults to 0. An unset ability version therefore
    // reads the same as version 0.
    return getLong("ai_version", 0L);
  }

  /**
   * 获取AI能力方法
   *
   * @return 能力方法名称
   */
  public String getMethod() {
    String value = getString("ai_method", "");
    return value != null ? value : "";
  }

  /**
   * 获取API层级
   *
   * @return API层级
   */
  public int getApiLevel() {
    // -1 means the API level was never set.
    return getInt("ai_api_level", -1);
  }

  /**
   * 获取调用方应用代码
   *
   * @return 应用代码
   */
  public String getAppCode() {
    String value = getString("ai_app_code", "");
    return value != null ? value : "";
  }

  /**
   * 获取调用方应用签名
   *
   * @return 应用签名
   */
  public String getAppSignature() {
    String value = getString("ai_app_signature", "");
    return value != null ? value : "";
  }

  /**
   * 获取当前产品代码
   *
   * @return 产品代码
   */
  public String getProductCode() {
    String value = getString("ai_product_code", "");
    return value != null ? value : "";
  }

  /**
   * 获取SDK版本号
   *
   * @return 版本号
   */
  public int getSdkCode() {
    return getInt("ai_sdk_code", -1);
  }

  /**
   * 获取SDK版本名称
   *
   * @return 版本名称
   */
  public String getSdkName() {
    String value = getString("ai_sdk_name", "");
    return value != null ? value : "";
  }

  /**
   * 获取调用方用户ID
   *
   * @return 用户ID
   */
  public int getUid() {
    return getInt("uid", -1);
  }

  /**
   * 获取调用方进程ID
   *
   * @return 进程ID
   */
  public int getPid() {
    return getInt("pid", -1);
  }

  /**
   * 获取线程ID
   *
   * @return 线程ID
   */
  public long getTid() {
    return getLong("tid", -1);
  }

  /**
   * 获取当前进程名称
   *
   * @return 进程名称
   */
  public String getProcessName() {
    String value = getString("process_name", "");
    return value != null ? value : "";
  }

  /**
   * 获取调用方包名
   *
   * @return 包名
   */
  public String getPackageName() {
    String value = getString("package_name", "");
    return value != null ? value : "";
  }

  /**
   * 获取调用方应用版本号
   *
   * @return 版本号
   */
  public long getAppVersionCode() {
    return getLong("app_version_code", -1L);
  }

  /**
   * 获取调用方应用版本名称
   *
   * @return 版本名称
   */
  public String getAppVersionName() {
    String value = getString("app_version_name", "");
    return value != null ? value : "";
  }

  /**
   * 获取请求ID
   *
   * @return 请求ID
   */
  public String getRequestId() {
    String value = getString("request_id", "");
    return value != null ? value : "";
  }

  /**
   * 获取时间戳
   *
   * @return 时间戳
   */
  public long getTimestamp() {
    return getLong("timestamp", -1L);
  }

  /**
   * 获取系统启动毫秒数
   *
   * @return 系统启动毫秒数
   */
  public long getSysBootMills() {
    // setTime never writes this key, so it stays -1 unless setSysBootNanos is called.
    return getLong("sys_boot_mills", -1L);
  }

  /**
   * 获取系统启动纳秒数
   *
   * @return 系统启动纳秒数
   */
  public long getSysBootNanos() {
    return getLong("sys_boot_nanos", -1L);
  }

  /**
   * 获取格式化时间
   *
   * @return 格式化时间字符串
   */
  public String getFormatTime() {
    String value = getString("format_time", "");
    return value != null ? value : "";
  }

  /**
   * 设置客户端ID
   *
   * @param value AI客户端ID
   */
  public void setClientId(@NonNull String value) {
    putString("ai_client_id", value);
  }

  /**
   * 设置AI能力API
   *
   * @param value AI能力API
   */
  public void setAbilityApi(@NonNull String value) {
    putString("ai_api", value);
  }

  /**
   * 设置AI能力名称
   *
   * @param value AI能力名称
   */
  public void setAbilityName(@NonNull String value) {
    putString("ai_name", value);
  }

  /**
   * 设置AI能力版本
   *
   * @param value AI能力版本
   */
  public void setAbilityVersion(long value) {
    putLong("ai_version", value);
  }

  /**
   * 设置AI能力方法
   *
   * @param value AI能力方法
   */
  public void setMethod(@NonNull String value) {
    putString("ai_method", value);
  }

  /**
   * 设置API层级
   *
   * @param value API层级
   */
  public void setApiLevel(int value) {
    putInt("ai_api_level", value);
  }

  /**
   * 设置调用方应用代码
   *
   * @param value 应用代码
   */
  public void setAppCode(@NonNull String value) {
    putString("ai_app_code", value);
  }

  /**
   * 设置调用方应用签名
   *
   * @param value 应用签名
   */
  public void setAppSignature(@NonNull String value) {
    putString("ai_app_signature", value);
  }

  /**
   * 设置当前产品代码
   *
   * @param value 产品代码
   */
  public void setProductCode(@NonNull String value) {
    putString("ai_product_code", value);
  }

  /**
   * 设置SDK版本号
   *
   * @param value SDK版本号
   */
  public void setSdkCode(int value) {
    putInt("ai_sdk_code", value);
  }

  /**
   * 设置SDK版本名称
   *
   * @param value SDK版本名称
   */
  public void setSdkName(@NonNull String value) {
    putString("ai_sdk_name", value);
  }

  /**
   * 设置调用方用户ID
   *
   * @param value 用户ID
   */
  public void setUid(int value) {
    putInt("uid", value);
  }

  /**
   * 设置调用方进程ID
   *
   * @param value 进程ID
   */
  public void setPid(int value) {
    putInt("pid", value);
  }

  /**
   * 设置线程ID
   *
   * @param value 线程ID
   */
  public void setTid(long value) {
    putLong("tid", value);
  }

  /**
   * 设置当前进程名称
   *
   * @param value 进程名称
   */
  public void setProcessName(@NonNull String value) {
    putString("process_name", value);
  }

  /**
   * 设置调用方包名
   *
   * @param value 包名
   */
  public void setPackageName(@NonNull String value) {
    putString("package_name", value);
  }

  /**
   * 设置调用方应用版本号
   *
   * @param value 版本号
   */
  public void setAppVersionCode(long value) {
    putLong("app_version_code", value);
  }

  /**
   * 设置调用方应用版本名称
   *
   * @param value 版本名称
   */
  public void setAppVersionName(@NonNull String value) {
    putString("app_version_name", value);
  }

  /**
   * 设置请求ID
   *
   * @param value 请求ID
   */
  void setRequestId(@NonNull String value) {
    putString("request_id", value);
  }

  /**
   * 设置时间戳
   *
   * @param value 时间戳
   */
  public void setTimestamp(long value) {
    putLong("timestamp", value);
  }

  /**
   * 设置系统启动毫秒数
   *
   * @param value 系统启动毫秒数
   */
  public void setSysBootMills(long value) {
    putLong("sys_boot_mills", value);
  }

  /**
   * 设置系统启动纳秒数
   *
   * @param value 系统启动纳秒数
   */
  public void setSysBootNanos(long value) {
    putLong("sys_boot_nanos", value);
  }

  /**
   * 设置格式化时间
   *
   * @param value 格式化时间字符串
   */
  public void setFormatTime(@NonNull String value) {
    putString("format_time", value);
  }

  /**
   * 启用本地亲和运行
   */
  public void enableLocalAffinity() {
    // Only the value 1 counts as enabled. This class has no method that clears the flag once set.
    putInt("run_affinity", 1);
  }

  /**
   * 检查是否启用了本地亲和运行
   *
   * @return 是否启用本地亲和运行
   */
  public boolean isLocalAffinity() {
    // A missing key reads as 0, which is not enabled.
    return getInt("run_affinity", 0) == 1;
  }

  /**
   * 设置时间信息
   *
   * @return 当前头部信息
   */
  public AIHeaders setTime() {
    // Overwrites the timestamp, boot millis and formatted time on each call, but not the boot
    // nanos. It returns this so calls can be chained.
    setTimestamp(SystemInfo.timestamp());
    setSysBootMills(SystemInfo.sysBootMillis());
    setFormatTime(SystemInfo.formatTime());
    return this;
  }

  public static final class CREATOR implements Parcelable.Creator<AIHeaders> {

    private CREATOR() {
    }

    @Override
    public AIHeaders createFromParcel(Parcel in) {
      return new AIHeaders(in);
    }

    @Override
    public AIHeaders[] newArray(int size) {
      return new AIHeaders[size];
    }

  }

}
