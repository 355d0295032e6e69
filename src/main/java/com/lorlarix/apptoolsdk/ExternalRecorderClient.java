package com.lorlarix.apptoolsdk;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.lorlarix.apptoolsdk.aidl.IExternalRecorderCallback;
import com.lorlarix.apptoolsdk.aidl.IExternalRecorderService;

import org.json.JSONObject;

/**
 * 外部 App 调用 OSbot 内部录音 + ASR 服务（IExternalRecorderService）的客户端封装。
 *
 * <p>使用流程：
 * <pre>{@code
 * ExternalRecorderClient client = ExternalRecorderClient.create(context);
 * client.connect();
 *
 * // 连接成功后开始录音识别
 * String recorderId = client.start(new ExternalRecorderClient.Callback() {
 *     public void onPartialResult(String id, String text) { ... }       // 实时识别中间结果
 *     public void onSentenceEnd(String id, String text, int seq) { ... }// 单句完成
 *     public void onFinalResult(String id, String fullText) { ... }         // 最终识别结果
 *     public void onRecordingStopped(String id, String reason, String text, boolean hasResult) { ... } // 录音停止
 *     public void onError(String id, String code, String msg, boolean retryable) { ... } // 错误
 * });
 *
 * // 手动停止：
 * client.stop(recorderId);
 *
 * // 使用完毕后断开
 * client.disconnect();
 * }</pre>
 */
public class ExternalRecorderClient {

    /**
     * Same connection design as ExternalAsrClient, but the audio is recorded inside OSbot, so
     * there is no feedAudio; results arrive only through the callback.
     */
    private static final String TAG = "ExternalRecorderClient";
    /**
     * Action and package must match the OSbot recorder service; the explicit package restricts the
     * bind to that app.
     */
    private static final String ACTION = "com.lorlarix.osbot.action.EXTERNAL_RECORDER";

    private static final String OSBOT_PACKAGE = "com.lorlarix.osbot";

    /** 连接状态回调接口 */
    public interface ConnectionListener {
        void onConnected();
        void onDisconnected();
    }

    /**
     * 录音 + ASR 结果回调接口。
     */
    public interface Callback {

        /**
         * 录音停止时触发。
         *
         * @param recorderId   录音 ID
         * @param reason       停止原因，缺失时为 {@code UNKNOWN}
         * @param finalText    完整识别文本（缺失或为空时为 null）
         * @param hasResult    是否有有效识别结果
         */
        void onRecordingStopped(String recorderId, String reason, String finalText, boolean hasResult);

        /**
         * 错误回调。
         *
         * @param recorderId   录音 ID
         * @param errorCode    错误码，缺失时为 {@code UNKNOWN_ERROR}
         * @param errorMessage 错误描述
         * @param retryable    是否可重试
         */
        void onError(String recorderId, String errorCode, String errorMessage, boolean retryable);

        /**
         * 最终识别结果。
         *
         * @param recorderId 录音 ID
         * @param text       完整识别文本
         */
        void onFinalResult(String recorderId, String text);

        /**
         * 实时识别中间结果。
         *
         * @param recorderId 录音 ID
         * @param text       当前累积的识别文本
         */
        void onPartialResult(String recorderId, String text);

        /**
         * 单句识别完成回调。
         *
         * @param recorderId  录音 ID
         * @param sentenceText 该句识别文本
         * @param sentenceId  句子序号
         */
        void onSentenceEnd(String recorderId, String sentenceText, int sentenceId);
    }

    private final Context context;
    /**
     * Volatile because the binder thread writes it and caller threads read it; each method copies
     * it into a local before checking for null.
     */
    private volatile IExternalRecorderService service;
    private volatile boolean bound = false;
    /**
     * Not volatile; it is read only inside the connection callbacks.
     */
    private ConnectionListener connectionListener;

    public ExternalRecorderClient(Context context) {
        // The application context avoids leaking an Activity through the long-lived service
        // binding.
        this.context = context.getApplicationContext();
    }

    /**
     * 创建客户端实例。
     *
     * @param context 上下文（Activity / Application 均可）
     */
    public static ExternalRecorderClient create(Context context) {
        return new ExternalRecorderClient(context);
    }

    /**
     * 绑定 ExternalRecorderService。
     *
     * <p>连接成功/断开通过 {@link #setConnectionListener} 回调通知。
     * 连接成功后方可调用 {@link #start(Callback)}。
     *
     * @return true = 绑定请求已发出；false = 立即失败
     */
    public boolean connect() {
        Intent intent = new Intent(ACTION);
        intent.setPackage(OSBOT_PACKAGE);
        try {
            // true only means the bind request was sent; start is usable after the listener's
            // onConnected.
            boolean ok = context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
            if (ok) bound = true;
            Log.i(TAG, "bindService → " + ok);
            return ok;
        } catch (Exception e) {
            Log.e(TAG, "connect 失败", e);
            return false;
        }
    }

    /**
     * 断开与 ExternalRecorderService 的绑定。
     */
    public void disconnect() {
        // bound is set once the bind request succeeds, so a pending bind is also released here.
        if (bound) {
            try {
                // The catch keeps disconnect from throwing when the connection is already
                // unregistered; the state is reset regardless.
                context.unbindService(serviceConnection);
            } catch (Exception e) {
                Log.w(TAG, "disconnect 异常", e);
            }
            service = null;
            bound = false;
        }
    }

    /** 当前是否已连接到 ExternalRecorderService */
    public boolean isConnected() {
        // Needs both flags because bound is set when the bind is requested, before the service arrives.
        return bound && service != null;
    }

    /** 设置连接状态监听器 */
    public void setConnectionListener(ConnectionListener listener) {
        this.connectionListener = listener;
    }

    /**
     * 开始录音 + 实时语音识别。
     *
     * <p>必须在 {@link ConnectionListener#onConnected()} 回调后调用，
     * 否则会返回 null。
     *
     * @param callback 录音及识别结果回调
     * @return recorderId（后续 {@link #stop} / {@link #cancel} 使用）；失败时返回 null
     */
    public String start(Callback callback) {
        // The callback is required because every result for this recording is delivered through
        // it.
        if (callback == null) {
            Log.w(TAG, "start: callback 不能为 null");
            return null;
        }
        IExternalRecorderService s = service;
        if (s == null) {
            Log.w(TAG, "start: 未连接，请先调用 connect()");
            return null;
        }
        try {
            // One stub per start call, so concurrent recordings keep separate callbacks; the stub
            // methods run on a binder thread.
            String recorderId = s.start(new IExternalRecorderCallback.Stub() {

                @Override
                public void onError(String rid, String errorJson) throws RemoteException {
                    notifyError(rid, errorJson, callback);
                }

                @Override
                public void onFinalResult(String rid, String text) throws RemoteException {
                    try { callback.onFinalResult(rid, text); }
                    catch (Exception e) { Log.w(TAG, "onFinalResult callback 异常", e); }
                }

                @Override
                public void onPartialResult(String rid, String text) throws RemoteException {
                    try { callback.onPartialResult(rid, text); }
                    catch (Exception e) { Log.w(TAG, "onPartialResult callback 异常", e); }
                }

                @Override
                public void onRecordingStopped(String rid, String resultJson) throws RemoteException {
                    // The stop result arrives as JSON and is split into reason, finalText and
                    // hasResult by dispatchRecordingStopped.
                    notifyRecordingStopped(rid, resultJson, callback);
                }

                @Override
                public void onSentenceEnd(String rid, String sentenceText, int sentenceId) throws RemoteException {
                    try { callback.onSentenceEnd(rid, sentenceText, sentenceId); }
                    catch (Exception e) { Log.w(TAG, "onSentenceEnd callback 异常", e); }
                }
            });
            // Both null and an "error:"-prefixed id mean the service refused, and the caller gets
            // null in either case.
            if (recorderId == null || recorderId.startsWith("error:")) {
                Log.w(TAG, "start 失败: " + recorderId);
                return null;
            }
            Log.i(TAG, "start → recorderId=" + recorderId);
            return recorderId;
        } catch (RemoteException e) {
            Log.e(TAG, "start RemoteException", e);
            return null;
        }
    }

    /**
     * 请求停止录音。
     *
     * @param recorderId start 返回的 recorderId
     */
    public void stop(String recorderId) {
        if (recorderId == null) return;
        IExternalRecorderService s = service;
        if (s == null) return;
        try {
            s.stop(recorderId);
            Log.i(TAG, "stop: " + recorderId);
        } catch (RemoteException e) {
            Log.e(TAG, "stop RemoteException: recorderId=" + recorderId, e);
        }
    }

    /**
     * 取消录音。
     *
     * @param recorderId start 返回的 recorderId
     */
    public void cancel(String recorderId) {
        // Passed as its own remote call, separate from stop, so the service can tell a cancel from
        // a normal stop.
        if (recorderId == null) return;
        IExternalRecorderService s = service;
        if (s == null) return;
        try {
            s.cancel(recorderId);
            Log.i(TAG, "cancel: " + recorderId);
        } catch (RemoteException e) {
            Log.e(TAG, "cancel RemoteException: recorderId=" + recorderId, e);
        }
    }

    // ─────────────────────────── 内部实现 ───────────────────────────

    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            service = IExternalRecorderService.Stub.asInterface(binder);
            bound = true;
            Log.i(TAG, "已连接到 ExternalRecorderService");
            ConnectionListener l = connectionListener;
            if (l != null) l.onConnected();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            service = null;
            Log.w(TAG, "ExternalRecorderService 连接断开");
            ConnectionListener l = connectionListener;
            if (l != null) l.onDisconnected();
        }
    };

    /**
     * 解析 onError JSON，调用 Callback.onError。
     */
    static void notifyError(String rid, String errorJson, Callback callback) {
        dispatchError(rid, errorJson, callback);
    }

    /**
     * Null JSON gives UNKNOWN_ERROR, "未知错误", false; unparsable text is passed on as the message;
     * retryable is false unless stated.
     */
    private static void dispatchError(String rid, String errorJson, Callback callback) {
        String code = "UNKNOWN_ERROR", msg = (errorJson != null) ? errorJson : "未知错误";
        boolean ret = false;
        if (errorJson != null) {
            try {
                JSONObject o = new JSONObject(errorJson);
                code = o.optString("code", code);
                msg  = o.optString("message", msg);
                ret  = o.optBoolean("retryable", false);
            } catch (Exception ignored) {}
        }
        try { callback.onError(rid, code, msg, ret); }
        catch (Exception e) { Log.w(TAG, "onError callback 异常", e); }
    }

    /**
     * 解析 onRecordingStopped JSON，调用 Callback.onRecordingStopped。
     */
    static void notifyRecordingStopped(String rid, String resultJson, Callback callback) {
        dispatchRecordingStopped(rid, resultJson, callback);
    }

    /**
     * Defaults are UNKNOWN, null and false when resultJson is null or unparsable; missing keys
     * keep the same defaults.
     */
    private static void dispatchRecordingStopped(String rid, String resultJson, Callback callback) {
        String reason = "UNKNOWN";
        String finalText = null;
        boolean hasResult = false;
        if (resultJson != null) {
            try {
                JSONObject o = new JSONObject(resultJson);
                reason    = o.optString("reason", "UNKNOWN");
                // A null fallback keeps a missing finalText distinct from an empty string until
                // the normalisation below.
                finalText = o.optString("finalText", null);
                hasResult = o.optBoolean("hasResult", false);
                // Empty text is turned into null so callers test only for null. hasResult is read
                // on its own and is not derived from the text.
                if (finalText != null && finalText.isEmpty()) finalText = null;
            } catch (Exception ignored) {}
        }
        // User exceptions are logged, not rethrown into the binder call.
        try { callback.onRecordingStopped(rid, reason, finalText, hasResult); }
        catch (Exception e) { Log.w(TAG, "onRecordingStopped callback 异常", e); }
    }
}
