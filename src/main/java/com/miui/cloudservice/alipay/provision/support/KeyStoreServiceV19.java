/*
 * Talks to the key service over raw Binder transactions; KeyStoreService chooses this
 * implementation on releases before O. Each transacting method obtains two Parcels and writes the
 * interface token and any arguments. It then looks the service up afresh through getService, which
 * polls until the service is registered, and sends one fixed transaction code. A false transact
 * result becomes a RemoteException via checkImpl; otherwise the reply is read, and both Parcels
 * are recycled in a finally block. Strings go out as NUL-terminated byte arrays and come back as
 * length-prefixed byte arrays; the Widevine methods make no call at all.
 */
package com.miui.cloudservice.alipay.provision.support;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.os.ServiceManager;

import java.util.Arrays;

import miui.cloud.common.Logger;
import miui.cloud.common.TeeUtil;

public class KeyStoreServiceV19 implements IKeyStoreService {
    /**
     * Name looked up in ServiceManager on every call; INTERFACE_DESCRIPTOR is written first in
     * each request, as Binder interface tokens are.
     */
    private static final String SERVICE_NAME = "com.xiaomi.mtservice";
    private static final String INTERFACE_DESCRIPTOR = "xiaomi.IMTService";

    /**
     * Transaction codes the remote service dispatches on; each transacting method sends exactly
     * one, and a code the service does not handle makes transact return false.
     */
    private static final int GET_FID_CODE = 1;
    private static final int GET_VERSION_CODE = 6;
    private static final int PREPARE_CODE = 7;
    private static final int LOAD_CODE = 8;
    private static final int COMMAND_FIDO_KEY_GET_VERSION = 17;
    private static final int COMMAND_FIDO_KEY_PREPARE = 18;
    private static final int COMMAND_FIDO_KEY_LOAD = 19;
    private static final int COMMAND_WECHAT_SOTER_GENERATE = 33;
    private static final int COMMAND_WECHAT_SOTER_GET_STATE = 34;
    private static final int COMMAND_WECHAT_SOTER_SET_STATE = 35;

    /**
     * The wait is counted in sleep steps, not wall time. With 3000 ms steps and a 300000 ms limit,
     * getService makes up to 102 lookups and sleeps 101 times, about 303 s, before it gives up.
     */
    private static final long WAIT_SERVICE_SLEEP_INTERVAL_MILLISEC = 3000;
    private static final long MAX_WAIT_SERVICE_TIME_MILLISEC = 300000;

    private static String preprocessFid(String fid) {
        // String.trim drops leading and trailing characters up to U+0020, so this strips a
        // trailing zero byte as well as whitespace from the decoded reply; only getFid applies it.
        return fid.trim();
    }

    /**
     * Binder transact returns false when the remote side does not handle the code. This turns that
     * result into a RemoteException, so the caller never reads an empty reply.
     */
    private static void checkImpl(boolean implemented) throws RemoteException {
        if (!implemented) {
            throw new RemoteException("Not implemented yet. ");
        }
    }

    private static IBinder getService() throws RemoteException, InterruptedException {
        // Only TZ TEE devices are served; others get an unchecked RuntimeException, which is not
        // among the declared exceptions, so a caller catching only RemoteException will not catch
        // it.
        if (TeeUtil.getTeeType() != TeeUtil.TeeType.TZ) {
            throw new RuntimeException("Not supported. ");
        }
        long milli = 0;
        // Poll until the service is registered or the wait limit is exceeded.
        while (true) {
            IBinder service = ServiceManager.getService(SERVICE_NAME);
            if (service != null) {
                return service;
            } else {
                // The limit is checked before sleeping, so at milli == 300000 one more sleep
                // happens, and the throw comes on the lookup at 303000.
                if (milli > MAX_WAIT_SERVICE_TIME_MILLISEC) {
                    String errMsg = "Waiting service time exceeded. ";
                    Logger.error(errMsg);
                    throw new RemoteException(errMsg);
                }
                Logger.debug("Sleep and try again. ");
                // An interrupt during the sleep ends the wait with InterruptedException, which
                // each transacting method passes on to its caller.
                Thread.sleep(WAIT_SERVICE_SLEEP_INTERVAL_MILLISEC);
                milli += WAIT_SERVICE_SLEEP_INTERVAL_MILLISEC;
            }
        }
    }

    private static String readCString(Parcel parcel) {
        // createByteArray reads the length-prefixed array written by the service. The bytes are
        // decoded with the platform default charset, and any terminating zero byte stays in the
        // string.
        byte[] bytes = parcel.createByteArray();
        return new String(bytes);
    }

    // Writes the string as a null-terminated byte array.
    private static void writeCString(Parcel parcel, String string) {
        // For "ab" this gives the bytes 61 62 00, length 3, which writeByteArray sends with its
        // length prefix. A null string throws NullPointerException here, so keyData and meta must
        // be non-null.
        byte[] bytes = string.getBytes();
        bytes = Arrays.copyOf(bytes, bytes.length + 1);
        bytes[bytes.length - 1] = 0;
        parcel.writeByteArray(bytes);
    }

    /**
     * Sends GET_FID_CODE with no arguments and returns the reply string trimmed by preprocessFid;
     * the other string getters return the readCString output untrimmed.
     */
    @Override
    public String getFid() throws RemoteException, InterruptedException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(INTERFACE_DESCRIPTOR);
            // getService runs only after the token is written and inside the try, so a failed
            // lookup or an interrupt still reaches the finally block, which recycles both Parcels.
            boolean transact = getService().transact(GET_FID_CODE, data, reply, 0);
            checkImpl(transact);
            return preprocessFid(readCString(reply));
        } finally {
            data.recycle();
            reply.recycle();
        }
    }

    @Override
    public int getVersion() throws RemoteException, InterruptedException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(INTERFACE_DESCRIPTOR);
            boolean transact = getService().transact(GET_VERSION_CODE, data, reply, 0);
            checkImpl(transact);
            // The reply holds a single int, read only after checkImpl confirms the code was
            // handled.
            return reply.readInt();
        } finally {
            data.recycle();
            reply.recycle();
        }
    }

    @Override
    public int getVersionFido() throws RemoteException, InterruptedException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(INTERFACE_DESCRIPTOR);
            boolean transact = getService().transact(COMMAND_FIDO_KEY_GET_VERSION, data, reply, 0);
            checkImpl(transact);
            return reply.readInt();
        } finally {
            data.recycle();
            reply.recycle();
        }
    }

    @Override
    public int getWeChatSoterState() throws RemoteException, InterruptedException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(INTERFACE_DESCRIPTOR);
            boolean transact = getService().transact(COMMAND_WECHAT_SOTER_GET_STATE, data, reply, 0);
            checkImpl(transact);
            return reply.readInt();
        } finally {
            data.recycle();
            reply.recycle();
        }
    }

    @Override
    public String getWechatSoterData() throws RemoteException, InterruptedException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(INTERFACE_DESCRIPTOR);
            boolean transact = getService().transact(COMMAND_WECHAT_SOTER_GENERATE, data, reply, 0);
            checkImpl(transact);
            return readCString(reply);
        } finally {
            data.recycle();
            reply.recycle();
        }
    }

    @Override
    public String prepare() throws RemoteException, InterruptedException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(INTERFACE_DESCRIPTOR);
            boolean transact = getService().transact(PREPARE_CODE, data, reply, 0);
            checkImpl(transact);
            return readCString(reply);
        } finally {
            data.recycle();
            reply.recycle();
        }
    }

    @Override
    public String prepareFido() throws RemoteException, InterruptedException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(INTERFACE_DESCRIPTOR);
            boolean transact = getService().transact(COMMAND_FIDO_KEY_PREPARE, data, reply, 0);
            checkImpl(transact);
            return readCString(reply);
        } finally {
            data.recycle();
            reply.recycle();
        }
    }

    /**
     * Sends keyData and then meta, in that order, each as a NUL-terminated byte array after the
     * interface token, and returns the int the service writes back. reloadFido uses the same
     * layout with COMMAND_FIDO_KEY_LOAD.
     */
    @Override
    public int reload(String keyData, String meta) throws RemoteException, InterruptedException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(INTERFACE_DESCRIPTOR);
            writeCString(data, keyData);
            writeCString(data, meta);
            boolean transact = getService().transact(LOAD_CODE, data, reply, 0);
            checkImpl(transact);
            return reply.readInt();
        } finally {
            data.recycle();
            reply.recycle();
        }
    }

    @Override
    public int reloadFido(String keyData, String meta) throws RemoteException, InterruptedException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(INTERFACE_DESCRIPTOR);
            writeCString(data, keyData);
            writeCString(data, meta);
            boolean transact = getService().transact(COMMAND_FIDO_KEY_LOAD, data, reply, 0);
            checkImpl(transact);
            return reply.readInt();
        } finally {
            data.recycle();
            reply.recycle();
        }
    }

    @Override
    public void setWeChatSoterState(int state) throws RemoteException, InterruptedException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(INTERFACE_DESCRIPTOR);
            // The state is the only argument and the reply is never read, so success here means
            // only that transact returned true.
            data.writeInt(state);
            boolean transact = getService().transact(COMMAND_WECHAT_SOTER_SET_STATE, data, reply, 0);
            checkImpl(transact);
        } finally {
            data.recycle();
            reply.recycle();
        }
    }

    /**
     * The Widevine methods never reach the service in this implementation; -1 and null are
     * returned directly.
     */
    @Override
    public String widevineDump() throws RemoteException, InterruptedException {
        return null;
    }

    @Override
    public int widevineGetVersion() throws RemoteException, InterruptedException {
        return -1;
    }

    @Override
    public int widevineLoad(String automationTeeKeyData, String widevineMeta) throws RemoteException, InterruptedException {
        return -1;
    }

    @Override
    public String widevinePrepare() throws RemoteException, InterruptedException {
        return null;
    }
}
