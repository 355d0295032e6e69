package com.xiaomi.taiyi.sdk.transfer.data;

import android.content.Context;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.xiaomi.taiyi.sdk.transfer.core.IAIAbility;

/**
 * AI能力返回值，包含头部信息和主体数据
 *
 * @see AIRequest
 * @see AITransfer
 */
public final class AIResponse extends AITransfer {

  /**
   * This hides AITransfer.CREATOR, so unparcelling through AIResponse yields an AIResponse and not
   * a plain AITransfer.
   */
  public static final CREATOR CREATOR = new CREATOR();

  /**
   * Private so that outside code goes through the create methods.
   */
  private AIResponse() {
  }

  /**
   * Without a Context the headers carry no caller identity, only the copied request id.
   */
  private AIResponse(@NonNull AIRequest request) {
    this();
    setRequestId(request.getRequestId());
    // The response follows the request's share-memory setting.
    getBody().setShareMemoryState(request.getBody().isShareMemoryEnable());
    ShareMemoryPool memoryPool = request.getBody().getMemoryPool();
    // The pool is copied only when present, so a request without a pool leaves the new body's pool
    // as created.
    if (memoryPool != null) {
      getBody().setMemoryPool(memoryPool);
    }
  }

  private AIResponse(@NonNull Context context) {
    super(context);
  }

  /**
   * Same copying as the request-only constructor, but the headers also carry this process's
   * identity.
   */
  private AIResponse(@NonNull Context context, @NonNull AIRequest request) {
    this(context);
    setRequestId(request.getRequestId());
    getBody().setShareMemoryState(request.getBody().isShareMemoryEnable());
    ShareMemoryPool memoryPool = request.getBody().getMemoryPool();
    if (memoryPool != null) {
      getBody().setMemoryPool(memoryPool);
    }
  }

  public AIResponse(Parcel in) {
    super(in);
  }

  /**
   * 创建一个空的AI返回信息
   *
   * @param context 上下文
   * @return 空的AI返回信息
   */
  public static AIResponse create(Context context) {
    return CREATOR.create(context);
  }

  /**
   * 根据AI请求创建AI返回信息
   *
   * @param context 上下文
   * @param request AI请求
   * @return AI返回信息
   */
  public static AIResponse create(Context context, AIRequest request) {
    return CREATOR.create(context, request);
  }

  /**
   * 根据AI请求创建AI返回信息
   *
   * @param request AI请求
   * @return AI返回信息
   */
  public static AIResponse create(AIRequest request) {
    return CREATOR.create(request);
  }

  /**
   * 根据AI请求创建指定结果代码的AI返回信息
   *
   * @param request AI请求
   * @param code    结果代码
   * @return AI返回信息
   */
  public static AIResponse create(AIRequest request, int code) {
    // The code is set after the request fields are copied, so getCode returns it.
    return CREATOR.create(request, code);
  }

  /**
   * 获取请求ID
   *
   * @return 请求ID
   */
  public String getRequestId() {
    return getHeaders().getRequestId();
  }

  /**
   * 设置请求ID
   *
   * @param requestId 请求ID
   */
  private void setRequestId(@NonNull String requestId) {
    getHeaders().setRequestId(requestId);
  }

  /**
   * 获取AI能力执行结果代码
   *
   * @return 结果代码
   */
  public int getCode() {
    return getBody().getErrorCode();
  }

  /**
   * 设置AI能力执行结果代码
   *
   * @param code 结果代码
   */
  public void setCode(int code) {
    getBody().setErrorCode(code);
  }

  /**
   * 检查AI能力执行是否成功
   *
   * @return 是否成功
   */
  public boolean isSuccessful() {
    // Only 0 counts as success; every other code, negative ones included, is a failure.
    return getCode() == 0;
  }

  /**
   * 获取返回值AI能力
   *
   * @return AI能力接口
   */
  @Nullable
  public IAIAbility getAbility() {
    // The body holds the raw binder. asInterface returns the local object in the same process and
    // a proxy otherwise. It yields null when nothing is stored.
    IBinder binder = getBody().getBinder("ai_ability", null);
    return binder != null ? IAIAbility.Stub.asInterface(binder) : null;
  }

  /**
   * 设置返回值AI能力
   *
   * @param ability AI能力接口
   */
  public void setAbility(@Nullable IAIAbility ability) {
    // Only the binder goes into the body; getAbility rebuilds the interface on the reading side.
    getBody().putBinder("ai_ability", ability != null ? ability.asBinder() : null);
  }

  @NonNull
  @Override
  public String toString() {
    return "AIResponse{" + "\n" +
        "id = " + getRequestId() + ", \n" +
        "headers = " + getHeaders() + ", \n" +
        "body = " + getBody() + "\n" +
        '}';
  }

  @Override
  public int describeContents() {
    return 0;
  }

  public static final class CREATOR implements Parcelable.Creator<AIResponse> {

    private CREATOR() {
    }

    @Override
    public AIResponse createFromParcel(Parcel in) {
      return new AIResponse(in);
    }

    @Override
    public AIResponse[] newArray(int size) {
      return new AIResponse[size];
    }

    /**
     * 创建一个空的AI返回信息
     *
     * @param context 上下文
     * @return 空的AI返回信息
     */
    public AIResponse create(@NonNull Context context) {
      return new AIResponse(context);
    }

    /**
     * 根据AI请求创建AI返回信息
     *
     * @param context 上下文
     * @param request AI请求
     * @return AI返回信息
     */
    public AIResponse create(@NonNull Context context, @NonNull AIRequest request) {
      return new AIResponse(context, request);
    }

    /**
     * 根据AI请求创建AI返回信息
     *
     * @param request AI请求
     * @return AI返回信息
     */
    public AIResponse create(@NonNull AIRequest request) {
      return new AIResponse(request);
    }

    /**
     * 根据AI请求创建指定结果代码的AI返回信息
     *
     * @param request AI请求
     * @param code    结果代码
     * @return AI返回信息
     */
    public AIResponse create(@NonNull AIRequest request, int code) {
      AIResponse response = new AIResponse(request);
      response.setCode(code);
      return response;
    }
  }

}
