/*
 * Bundles an AIHeaders and an AIBody into one Parcelable unit that requests and responses build
 * on. Both fields are set by every constructor: empty objects by default, or headers filled from a
 * Context. The parcel constructor delegates to readFromParcel, which reads the pair in the same
 * order that writeToParcel writes it. Any null read back is replaced with a fresh empty object, so
 * the getters return non-null after construction unless a setter is later given null.
 */
package com.xiaomi.taiyi.sdk.transfer.data;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

/**
 * AI交互包，包含头部信息和主体数据，作为AI请求和返回的基础单元
 *
 * @see AIHeaders 头部信息
 * @see AIBody 主体数据
 */
public class AITransfer implements Parcelable {

  public static final CREATOR CREATOR = new CREATOR();

  private AIHeaders headers;
  private AIBody body;

  public AITransfer() {
    setHeaders(new AIHeaders());
    setBody(new AIBody());
  }

  /**
   * Only the headers come from the Context; the body starts empty either way.
   */
  public AITransfer(@NonNull Context context) {
    setHeaders(new AIHeaders(context));
    setBody(new AIBody());
  }

  public AITransfer(@NonNull Parcel in) {
    readFromParcel(in);
  }

  /**
   * 获取头部信息
   *
   * @return 头部信息
   * @see AIHeaders
   */
  public final AIHeaders getHeaders() {
    return headers;
  }

  /**
   * 设置头部信息
   *
   * @param headers 头部信息
   * @see AIHeaders
   */
  public final void setHeaders(AIHeaders headers) {
    this.headers = headers;
  }

  /**
   * 获取主体数据
   *
   * @return 主体数据
   * @see AIBody
   */
  public final AIBody getBody() {
    return body;
  }

  /**
   * 设置主体数据
   *
   * @param body 主体数据
   * @see AIBody
   */
  public final void setBody(AIBody body) {
    this.body = body;
  }

  @SuppressLint("InlinedApi")
  public final void readFromParcel(@NonNull Parcel in) {
    // From API 33 the typed readParcelable overload is used; older releases only offer the untyped
    // call. Both resolve AIHeaders and AIBody through AITransfer's class loader.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
      AIHeaders tHeaders = in.readParcelable(AITransfer.class.getClassLoader(), AIHeaders.class);
      // A null entry in the parcel becomes an empty AIHeaders rather than a null field.
      setHeaders(tHeaders != null ? tHeaders : new AIHeaders());
      AIBody tBody = in.readParcelable(AITransfer.class.getClassLoader(), AIBody.class);
      setBody(tBody != null ? tBody : new AIBody());
    } else {
      AIHeaders tHeader = in.readParcelable(AITransfer.class.getClassLoader());
      setHeaders(tHeader != null ? tHeader : new AIHeaders());
      AIBody tBody = in.readParcelable(AITransfer.class.getClassLoader());
      setBody(tBody != null ? tBody : new AIBody());
    }
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(@NonNull Parcel dest, int flags) {
    // The order is headers, then body, and it must match readFromParcel; swapping either side
    // would hand each reader the other's bytes.
    dest.writeParcelable(getHeaders(), flags);
    dest.writeParcelable(getBody(), flags);
  }

  public static final class CREATOR implements Parcelable.Creator<AITransfer> {

    private CREATOR() {
    }

    @Override
    public AITransfer createFromParcel(Parcel in) {
      return new AITransfer(in);
    }

    @Override
    public AITransfer[] newArray(int size) {
      return new AITransfer[size];
    }

  }

}
