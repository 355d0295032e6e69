package vendor.xiaomi.hardware.mtdservice.V1_1;

import android.os.RemoteException;

import java.util.ArrayList;

/**
 * Version 1.1 of the key service HAL interface: 1.0 plus the persist store and ifaa_key_dump,
 * transaction codes 14 to 17 under this descriptor.
 */
public interface IMTService extends vendor.xiaomi.hardware.mtdservice.V1_0.IMTService {
    String kInterfaceName = "vendor.xiaomi.hardware.mtdservice@1.1::IMTService";

    /**
     * The result code and the stored bytes come back through the callback.
     */
    void persist_read(int keyLen, String key, persist_readCallback callback) throws RemoteException;

    int persist_write(int keyLen, String key, ArrayList<Byte> value, int valueLen) throws RemoteException;

    int persist_remove(int keyLen, String key) throws RemoteException;

    String ifaa_key_dump() throws RemoteException;

    interface persist_readCallback {
        void onValues(int result, ArrayList<Byte> value);
    }
}
