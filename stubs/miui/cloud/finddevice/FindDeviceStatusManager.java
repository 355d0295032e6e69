// Stand-in for the device's find-device system service (plain stand-in that keeps its state: on/off and the find-device id).
package miui.cloud.finddevice;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.RemoteException;

import java.util.UUID;

/**
 * No service is contacted; the state lives in a private preferences file. So
 * getFindDeviceInfoFromServer returns the same local values as getFindDeviceInfo, and openSilently
 * does exactly what open does.
 */
public class FindDeviceStatusManager {

    /** Opens the find-device switch screen of the device's find-device app. */
    public static final Intent OPEN_WITH_UI_INTENT = new Intent("com.xiaomi.finddevice.action.OPEN_WITH_UI");

    static final String ACTION_LAST_STATUS_CHANGED = "com.xiaomi.finddevice.action.LAST_STATUS_CHANGED";
    private static final String PREFS = "find_device_status_standin";
    private static final String KEY_OPEN = "open";
    private static final String KEY_FID = "fid";

    public static class FindDeviceStatusManagerException extends Exception {
        public final int errno;

        public FindDeviceStatusManagerException(int errno, String message) {
            super(message);
            this.errno = errno;
        }
    }

    private final Context mContext;
    private boolean mReleased;

    private FindDeviceStatusManager(Context context) {
        Context app = context.getApplicationContext();
        mContext = app != null ? app : context;
    }

    public static FindDeviceStatusManager obtain(Context context) {
        return new FindDeviceStatusManager(context);
    }

    static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private void checkNotReleased() throws RemoteException {
        if (mReleased) {
            throw new RemoteException("find device status manager released");
        }
    }

    public boolean isOpen() throws InterruptedException, RemoteException {
        checkNotReleased();
        return prefs(mContext).getBoolean(KEY_OPEN, false);
    }

    public void open() throws InterruptedException, RemoteException, FindDeviceStatusManagerException {
        checkNotReleased();
        setOpen(true);
    }

    public void openSilently() throws InterruptedException, RemoteException, FindDeviceStatusManagerException {
        open();
    }

    public void close() throws InterruptedException, RemoteException, FindDeviceStatusManagerException {
        checkNotReleased();
        setOpen(false);
    }

    public void asyncOpen() {
        asyncOpen(true);
    }

    public void asyncOpen(final boolean open) {
        if (!mReleased) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    setOpen(open);
                }
            }, "FindDeviceAsyncOpen").start();
        }
    }

    public FindDeviceInfo getFindDeviceInfo() throws InterruptedException, RemoteException {
        checkNotReleased();
        SharedPreferences prefs = prefs(mContext);
        return new FindDeviceInfo(prefs.getBoolean(KEY_OPEN, false), prefs.getString(KEY_FID, null));
    }

    public FindDeviceInfo getFindDeviceInfoFromServer() throws InterruptedException, RemoteException, FindDeviceStatusManagerException {
        return getFindDeviceInfo();
    }

    public void release() {
        mReleased = true;
    }

    /**
     * The status broadcast is sent only when the stored value flips; opening while already open
     * writes again but sends nothing. Once the fid is made, it survives close.
     */
    private void setOpen(boolean open) {
        SharedPreferences prefs = prefs(mContext);
        boolean was = prefs.getBoolean(KEY_OPEN, false);
        SharedPreferences.Editor editor = prefs.edit().putBoolean(KEY_OPEN, open);
        if (open && prefs.getString(KEY_FID, null) == null) {
            // The find-device id is made when find device is first opened and kept afterwards.
            editor.putString(KEY_FID, UUID.randomUUID().toString().replace("-", ""));
        }
        editor.commit();
        if (was != open) {
            mContext.sendBroadcast(new Intent(ACTION_LAST_STATUS_CHANGED).putExtra("open", open));
        }
    }
}
