/*
 * Declares the key-service operations so callers use one API whatever the OS release;
 * KeyStoreService.getInstance picks one implementation by SDK level and keeps it in a static field
 * for the rest of the process. The calls come in groups per key set: a version query, a prepare
 * that returns a string, and a load that takes key data and metadata and returns an int. WeChat
 * soter state get, set and data generation complete the set.
 */
package com.miui.cloudservice.alipay.provision.support;

import android.os.RemoteException;

public interface IKeyStoreService {
    String getFid() throws RemoteException, InterruptedException;
    int getVersion() throws RemoteException, InterruptedException;
    int getVersionFido() throws RemoteException, InterruptedException;
    int getWeChatSoterState() throws RemoteException, InterruptedException;
    String getWechatSoterData() throws RemoteException, InterruptedException;
    String prepare() throws RemoteException, InterruptedException;
    String prepareFido() throws RemoteException, InterruptedException;
    /**
     * Implementations pass keyData and meta on in that order; where an implementation has no path
     * for a call, it returns -1 for a version or load and null for a prepare or dump.
     */
    int reload(String keyData, String meta) throws RemoteException, InterruptedException;
    int reloadFido(String keyData, String meta) throws RemoteException, InterruptedException;
    void setWeChatSoterState(int state) throws RemoteException, InterruptedException;
    String widevineDump() throws RemoteException, InterruptedException;
    int widevineGetVersion() throws RemoteException, InterruptedException;
    int widevineLoad(String automationTeeKeyData, String widevineMeta) throws RemoteException, InterruptedException;
    String widevinePrepare() throws RemoteException, InterruptedException;

    /**
     * External key slots, served from the V33 HAL on; older implementations return -1 or null
     * without contacting any service.
     */
    default int externalKeyGetVersion(int keyType) throws RemoteException, InterruptedException {
        return -1;
    }

    default int externalKeyLoad(int keyType, String keyData, String meta) throws RemoteException, InterruptedException {
        return -1;
    }

    default String externalKeyPrepare(int keyType) throws RemoteException, InterruptedException {
        return null;
    }
}
