/*
 * Implements IKeyStoreService by forwarding every call to the HAL service object returned by
 * StaticMTservice.getService(). A fresh getService() call is made for each method invocation.
 * Results come back unchanged, and RemoteException and InterruptedException propagate to the
 * caller. The ifaa_key_* calls back prepare, reload and getVersion; the fido_key_* calls back the
 * Fido variants; the soter_*, widevine_* and external_key_* calls back the remaining groups. No
 * state is kept in this class, so callers decide the order, such as prepare before reload.
 */
package com.miui.cloudservice.alipay.provision.support;

import android.os.RemoteException;

import vendor.xiaomi.hardware.mtdservice.V1_3.StaticMTservice;

public class KeyStoreServiceV33 implements IKeyStoreService {
    /**
     * The key type is used for the version query only. The id load step always passes the fixed
     * value 4.
     */
    @Override // com.miui.cloudservice.alipay.provision.support.IKeyStoreService
    public int externalKeyGetVersion(int keyType) throws RemoteException, InterruptedException {
        // When external_id_load reports false, the method returns -1 without asking for a version.
        // The load and the version query go through two separate getService() lookups.
        if (!StaticMTservice.getService().external_id_load(4)) {
            return -1;
        }
        return StaticMTservice.getService().external_key_version(keyType);
    }

    /**
     * Passes the key type, the key data and the meta string in the same order the HAL call takes
     * them.
     */
    @Override // com.miui.cloudservice.alipay.provision.support.IKeyStoreService
    public int externalKeyLoad(int keyType, String keyData, String meta) throws RemoteException, InterruptedException {
        return StaticMTservice.getService().external_key_load(keyType, keyData, meta);
    }

    @Override // com.miui.cloudservice.alipay.provision.support.IKeyStoreService
    public String externalKeyPrepare(int keyType) throws RemoteException, InterruptedException {
        return StaticMTservice.getService().external_key_prepare(keyType);
    }

    @Override // com.miui.cloudservice.alipay.provision.support.IKeyStoreService
    public String getFid() throws RemoteException, InterruptedException {
        return StaticMTservice.getService().getFid();
    }

    /**
     * Returns whatever integer ifaa_key_get_version reports, with no mapping or range check.
     */
    @Override // com.miui.cloudservice.alipay.provision.support.IKeyStoreService
    public int getVersion() throws RemoteException, InterruptedException {
        return StaticMTservice.getService().ifaa_key_get_version();
    }

    @Override // com.miui.cloudservice.alipay.provision.support.IKeyStoreService
    public int getVersionFido() throws RemoteException, InterruptedException {
        return StaticMTservice.getService().fido_key_get_version();
    }

    @Override // com.miui.cloudservice.alipay.provision.support.IKeyStoreService
    public int getWeChatSoterState() throws RemoteException, InterruptedException {
        return StaticMTservice.getService().soter_get_state();
    }

    /**
     * Maps to soter_generate, so each call asks the service to generate data rather than read
     * cached data.
     */
    @Override // com.miui.cloudservice.alipay.provision.support.IKeyStoreService
    public String getWechatSoterData() throws RemoteException, InterruptedException {
        return StaticMTservice.getService().soter_generate();
    }

    @Override // com.miui.cloudservice.alipay.provision.support.IKeyStoreService
    public String prepare() throws RemoteException, InterruptedException {
        return StaticMTservice.getService().ifaa_key_prepare();
    }

    @Override // com.miui.cloudservice.alipay.provision.support.IKeyStoreService
    public String prepareFido() throws RemoteException, InterruptedException {
        return StaticMTservice.getService().fido_key_prepare();
    }

    /**
     * keyData and meta go to ifaa_key_load unchanged, and its integer result is returned as is.
     */
    @Override // com.miui.cloudservice.alipay.provision.support.IKeyStoreService
    public int reload(String keyData, String meta) throws RemoteException, InterruptedException {
        return StaticMTservice.getService().ifaa_key_load(keyData, meta);
    }

    @Override // com.miui.cloudservice.alipay.provision.support.IKeyStoreService
    public int reloadFido(String keyData, String meta) throws RemoteException, InterruptedException {
        return StaticMTservice.getService().fido_key_load(keyData, meta);
    }

    /**
     * Any result from soter_set_state is discarded, so only an exception signals failure.
     */
    @Override // com.miui.cloudservice.alipay.provision.support.IKeyStoreService
    public void setWeChatSoterState(int state) throws RemoteException, InterruptedException {
        StaticMTservice.getService().soter_set_state(state);
    }

    @Override // com.miui.cloudservice.alipay.provision.support.IKeyStoreService
    public String widevineDump() throws RemoteException, InterruptedException {
        return StaticMTservice.getService().widevine_dump();
    }

    @Override // com.miui.cloudservice.alipay.provision.support.IKeyStoreService
    public int widevineGetVersion() throws RemoteException, InterruptedException {
        return StaticMTservice.getService().widevine_get_version();
    }

    /**
     * automationTeeKeyData is passed first and widevineMeta second, matching the parameter order
     * of widevine_load.
     */
    @Override // com.miui.cloudservice.alipay.provision.support.IKeyStoreService
    public int widevineLoad(String automationTeeKeyData, String widevineMeta) throws RemoteException, InterruptedException {
        return StaticMTservice.getService().widevine_load(automationTeeKeyData, widevineMeta);
    }

    @Override // com.miui.cloudservice.alipay.provision.support.IKeyStoreService
    public String widevinePrepare() throws RemoteException, InterruptedException {
        return StaticMTservice.getService().widevine_prepare();
    }
}
