package com.lorlarix.apptoolsdk;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.lorlarix.apptoolsdk.aidl.AsrAudioConfig;
import com.lorlarix.apptoolsdk.aidl.IAsrCallback;
import com.lorlarix.apptoolsdk.aidl.IExternalAsrService;

import org.json.JSONObject;

/**
 * 外部 App 调用 OSbot ExternalAsrService 的便利客户端。
 *
 * <p>集成流程：
 * <pre>{@code
 * ExternalAsrClient client = new ExternalAsrClient(context);
 * client.connect();
 *
 * String asrId = client.startAsr(new ExternalAsrClient.Callback() {
 *     @Override public void onPartialResult(String id, String text) { // 实时识别中间结果 }
 *     @Override public void onSentenceEnd(String id, String text, int idx) { // 句子确认 }
 *     @Override public void onFinalResult(String id, String fullText) { // 最终结果 }
 *     @Override public void onError(String id, String code, String msg, boolean retryable) { }
 * });
 *
 * // 持续推送 PCM 音频数据
 * client.feedAudio(asrId, pcmChunk);
 *
 * // 停止
 * client.stopAsr(asrId);
 *
 * // 使用完毕后断开
 * client.disconnect();
 * }</pre>
 */
public class ExternalAsrClient {

    /**
     * Log tag shared by every message this client writes, so one logcat filter shows the whole
     * connect, stream and error sequence.
     */
    private static final String TAG = "ExternalAsrClient";
    /**
     * The action and the package below must both match the service declared by the OSbot app; the
     * explicit package keeps the bind from resolving to any other app that declares the same
     * action.
     */
    private static final String ACTION = "com.lorlarix.osbot.action.EXTERNAL_ASR";
    private static final String OSBOT_PACKAGE = "com.lorlarix.osbot";

    private final Context context;
    /**
     * Written on the binder thread by the connection callbacks and read from caller threads;
     * volatile lets each call copy it once into a local, so a concurrent disconnect cannot null it
     * between the check and the call.
     */
    private volatile IExternalAsrService service;
    private volatile boolean bound = false;
    /** Set once connect has asked to bind, and cleared by disconnect once the binding is released. */
    private volatile boolean bindRequested = false;
    /**
     * Not volatile and read only in the connection callbacks, so a listener set from another
     * thread may not be seen by a callback already running.
     */
    private ConnectionListener connectionListener;

    /** 连接状态回调接口 */
    public interface ConnectionListener {
        void onConnected();
        void onDisconnected();
    }

    /**
     * ASR 识别结果回调接口
     */
    public interface Callback {

        void onError(String asrId, String errorCode, String errorMessage, boolean retryable);

        /**
         * 最终识别结果。
         *
         * @param asrId ASR ID
         * @param text  完整识别文本
         */
        void onFinalResult(String asrId, String text);

        /**
         * 实时识别中间结果。
         *
         * @param asrId ASR ID
         * @param text  当前累积的识别文本
         */
        void onPartialResult(String asrId, String text);

        /**
         * 单句确认识别结果。
         *
         * @param asrId    ASR ID
         * @param text     该句识别文本
         * @param sentenceId 句子序号
         */
        void onSentenceEnd(String asrId, String text, int sentenceId);
    }

    public ExternalAsrClient(Context context) {
        // Holds the application context, so the binding never keeps an Activity alive and survives
        // the caller being destroyed.
        this.context = context.getApplicationContext();
    }

    /**
     * 创建客户端实例。
     *
     * @param context 上下文
     */
    public static ExternalAsrClient create(Context context) {
        return new ExternalAsrClient(context);
    }

    /**
     * 绑定 ExternalAsrService。
     *
     * @return true = 绑定请求已发出；false = 绑定失败
     */
    public boolean connect() {
        Intent intent = new Intent(ACTION);
        intent.setPackage(OSBOT_PACKAGE);
        try {
            // Returning true only means the request was accepted; the service is usable once
            // onServiceConnected runs, so startAsr called straight after connect still returns
            // null.
            boolean ok = context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
            bindRequested = true;
            Log.i(TAG, "bindService → " + ok);
            return ok;
        } catch (Exception e) {
            Log.e(TAG, "connect 失败", e);
            return false;
        }
    }

    /**
     * 断开与 ExternalAsrService 的绑定。
     */
    public void disconnect() {
        // Guarded by bindRequested, so the binding made by connect is released even before the
        // connection arrives or after the service process died.
        if (bindRequested || bound) {
            bindRequested = false;
            try {
                // unbindService throws if the connection is not registered; the catch keeps
                // disconnect from throwing, and the local state below is cleared either way.
                context.unbindService(serviceConnection);
            } catch (Exception e) {
                Log.w(TAG, "disconnect 异常", e);
            }
            service = null;
            bound = false;
        }
    }

    /**
     * 持续提供 PCM 音频数据给 ASR。空数据或未连接时忽略。
     * 停止录音后调用 {@link #stopAsr(String)}。
     *
     * @param asrId     startAsr 返回的 ASR ID
     * @param pcmChunk  PCM 音频数据
     */
    public void feedAudio(String asrId, byte[] pcmChunk) {
        // Null ids and empty chunks are dropped before any IPC, so a silent or finished recorder
        // loop costs no binder transaction.
        if (asrId == null || pcmChunk == null || pcmChunk.length == 0) return;
        IExternalAsrService s = service;
        // Audio fed while disconnected is discarded without notice; the caller has to check
        // isConnected to know that chunks were lost.
        if (s == null) return;
        try {
            s.feedAudio(asrId, pcmChunk);
        } catch (RemoteException e) {
            Log.e(TAG, "feedAudio RemoteException: asrId=" + asrId, e);
        }
    }

    /** 当前是否已连接到 ExternalAsrService */
    public boolean isConnected() {
        // Both flags are needed because onServiceConnected sets them one after the other; a reader
        // between the two writes sees a not-yet-connected client.
        return bound && service != null;
    }

    public void setConnectionListener(ConnectionListener listener) {
        this.connectionListener = listener;
    }

    /**
     * 取消指定 ASR 任务。
     *
     * @param asrId startAsr 返回的 ASR ID
     */
    public void cancelAsr(String asrId) {
        if (asrId == null) return;
        IExternalAsrService s = service;
        if (s == null) return;
        try {
            s.cancelAsr(asrId);
            Log.i(TAG, "cancelAsr: " + asrId);
        } catch (RemoteException e) {
            Log.e(TAG, "cancelAsr RemoteException: asrId=" + asrId, e);
        }
    }

    /**
     * 启动 ASR 识别（使用默认音频配置 {@link AsrAudioConfig#DEFAULT}）。
     *
     * <p>必须先调用 {@link #connect()} 并等待连接成功，再调用此方法。
     * 识别结果（含最终结果）通过传入的 {@code callback} 回调。
     *
     * @param callback 识别结果回调（每个 startAsr 调用可传不同 callback）
     * @return asrId（后续 feedAudio / stopAsr / cancelAsr 使用）；失败时返回 null
     */
    public String startAsr(Callback callback) {
        // Same as passing a null config to the two-argument form.
        return startAsr(AsrAudioConfig.DEFAULT, callback);
    }

    /**
     * 启动 ASR 识别（使用自定义音频配置）。
     *
     * @param audioConfig 音频格式配置，为 null 时使用默认配置
     * @param callback    识别结果回调
     * @return asrId（后续 feedAudio / stopAsr / cancelAsr 使用）；失败时返回 null
     */
    public String startAsr(AsrAudioConfig audioConfig, Callback callback) {
        // Rejected up front because every result from the remote stub is forwarded to this
        // callback, so a null one would only fail later on the binder thread.
        if (callback == null) {
            Log.w(TAG, "startAsr: callback 不能为 null");
            return null;
        }
        IExternalAsrService s = service;
        if (s == null) {
            Log.w(TAG, "startAsr: 未连接，请先调用 connect()");
            return null;
        }
        // A null config falls back to DEFAULT here, so the service never receives null.
        AsrAudioConfig config = (audioConfig != null) ? audioConfig : AsrAudioConfig.DEFAULT;
        try {
            // The stub is created per call, so each session delivers to its own callback. Its
            // methods run on a binder thread, not the caller's thread.
            String asrId = s.startAsr(config, new IAsrCallback.Stub() {

                @Override
                public void onError(String asrId, String errorJson) throws RemoteException {
                    // Error payloads arrive as JSON and are split into code, message and retryable
                    // by dispatchError.
                    notifyError(asrId, errorJson, callback);
                }

                @Override
                public void onFinalResult(String asrId, String text) throws RemoteException {
                    // Exceptions from user code are logged and swallowed so they are never thrown
                    // back across the binder to the service.
                    try { callback.onFinalResult(asrId, text); }
                    catch (Exception e) { Log.w(TAG, "onFinalResult callback 异常", e); }
                }

                @Override
                public void onPartialResult(String asrId, String text) throws RemoteException {
                    try { callback.onPartialResult(asrId, text); }
                    catch (Exception e) { Log.w(TAG, "onPartialResult callback 异常", e); }
                }

                @Override
                public void onSentenceEnd(String asrId, String text, int sentenceId) throws RemoteException {
                    try { callback.onSentenceEnd(asrId, text, sentenceId); }
                    catch (Exception e) { Log.w(TAG, "onSentenceEnd callback 异常", e); }
                }
            });
            // The service reports failure either as null or as an id with the "error:" prefix;
            // both become null so callers test a single value.
            if (asrId == null || asrId.startsWith("error:")) {
                Log.w(TAG, "startAsr 失败: " + asrId);
                return null;
            }
            Log.i(TAG, "startAsr → asrId=" + asrId);
            return asrId;
        } catch (RemoteException e) {
            Log.e(TAG, "startAsr RemoteException", e);
            return null;
        }
    }

    /**
     * 通知 OSbot 停止接收音频。
     *
     * @param asrId startAsr 返回的 ASR ID
     */
    public void stopAsr(String asrId) {
        if (asrId == null) return;
        IExternalAsrService s = service;
        if (s == null) return;
        try {
            s.stopAsr(asrId);
            Log.i(TAG, "stopAsr: " + asrId);
        } catch (RemoteException e) {
            Log.e(TAG, "stopAsr RemoteException: asrId=" + asrId, e);
        }
    }

    // ─────────────────────────── 内部实现 ───────────────────────────

    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            service = IExternalAsrService.Stub.asInterface(binder);
            bound = true;
            Log.i(TAG, "已连接到 ExternalAsrService");
            ConnectionListener l = connectionListener;
            if (l != null) l.onConnected();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            service = null;
            bound = false;
            Log.w(TAG, "ExternalAsrService 连接断开");
            ConnectionListener l = connectionListener;
            if (l != null) l.onDisconnected();
        }
    };

    /**
     * 解析 onError JSON，调用 Callback.onError。
     */
    static void notifyError(String asrId, String errorJson, Callback callback) {
        dispatchError(asrId, errorJson, callback);
    }

    /**
     * Every field has a fallback. Null JSON gives UNKNOWN_ERROR, "未知错误", false. Text that is not
     * valid JSON gives UNKNOWN_ERROR with the raw text as the message. Each key missing from valid
     * JSON keeps its own default.
     */
    private static void dispatchError(String asrId, String errorJson, Callback callback) {
        String code = "UNKNOWN_ERROR", msg = (errorJson != null) ? errorJson : "未知错误";
        boolean ret = false;
        if (errorJson != null) {
            try {
                JSONObject o = new JSONObject(errorJson);
                code = o.optString("code", code);
                msg  = o.optString("message", msg);
                // retryable defaults to false, so errors that don't say otherwise are treated as
                // final.
                ret  = o.optBoolean("retryable", false);
            } catch (Exception ignored) {}
        }
        try { callback.onError(asrId, code, msg, ret); }
        catch (Exception e) { Log.w(TAG, "onError callback 异常", e); }
    }
}
