/*
 * Binds to a messenger service in a fixed package, found by action, and forwards notification
 * strings to it over the IOSbotMessenger interface. bind only starts the asynchronous bind; the
 * ServiceConnection later stores the proxy in messenger, and only from then on can
 * sendNotification deliver anything. unbind releases the binding and clears both messenger and
 * bound, which isConnected checks together.
 */
package com.lorlarix.apptoolsdk;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.lorlarix.apptoolsdk.aidl.IOSbotMessenger;

/**
 * 外部 App 调用 OSbot Messenger Service 的便利客户端。
 *
 * <p>使用流程：
 * <pre>{@code
 * OSbotMessenger messenger = new OSbotMessenger(context);
 * messenger.bind();
 * messenger.sendNotification(notification);
 * messenger.unbind();
 * }</pre>
 */
public class OSbotMessenger {

    private static final String TAG = "OSbotMessenger";

    private static final String OSBOT_PACKAGE = "com.lorlarix.osbot";
    private static final String ACTION_MESSENGER = "com.lorlarix.osbot.action.MESSENGER";

    private final Context context;
    private IOSbotMessenger messenger;
    private boolean bound = false;

    /**
     * @param context 宿主 App 的 Context（内部使用 Application context）
     */
    public OSbotMessenger(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * 绑定 OSbotMessengerService（异步）。
     *
     * @return true = 绑定请求已发出；false = 绑定失败
     */
    public boolean bind() {
        Intent intent = new Intent(ACTION_MESSENGER);
        intent.setPackage(OSBOT_PACKAGE);
        try {
            boolean ok = context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
            // bound is set once the request is accepted, before onServiceConnected runs, so unbind
            // can release a binding that is still pending; on false nothing is held.
            if (ok) bound = true;
            Log.i(TAG, "bindService result=" + ok);
            return ok;
        } catch (Exception e) {
            Log.e(TAG, "bindService 失败: " + e.getMessage(), e);
            return false;
        }
    }

    /**
     * 解绑服务，释放连接。
     */
    public void unbind() {
        // A call to unbind made before the connection arrives still releases the pending binding.
        if (bound) {
            try {
                context.unbindService(connection);
            } catch (Exception e) {
                Log.w(TAG, "unbindService 失败: " + e.getMessage());
            }
            messenger = null;
            bound = false;
        }
    }

    /**
     * 是否已连接到 OSbotMessengerService。
     */
    public boolean isConnected() {
        // Both are needed because bound is true from a successful bind request while messenger
        // stays null until the connection arrives.
        return bound && messenger != null;
    }

    /**
     * 向 OSbot 发送通知事件。
     *
     * @param notification 通知内容字符串
     * @return true = 调用成功；false = 未连接或发生异常
     */
    public boolean sendNotification(String notification) {
        // The local copy makes the null check and the remote call use the same reference even if
        // messenger is cleared in between.
        IOSbotMessenger m = messenger;
        if (m == null) {
            Log.w(TAG, "未连接到 OSbot，请先调用 bind()");
            return false;
        }
        try {
            m.sendNotification(notification);
            return true;
        } catch (RemoteException e) {
            Log.e(TAG, "发送通知事件失败: " + e.getMessage(), e);
            return false;
        }
    }

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // asInterface wraps the raw binder in a typed proxy whose calls go to the other
            // process and can throw RemoteException.
            messenger = IOSbotMessenger.Stub.asInterface(service);
            bound = true;
            Log.i(TAG, "已连接到 OSbot Messenger Service");
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // bound stays true here, so unbind still releases the binding after the service dies,
            // while sendNotification returns false until onServiceConnected runs again.
            messenger = null;
            Log.w(TAG, "OSbot Messenger Service 连接断开");
        }
    };
}
