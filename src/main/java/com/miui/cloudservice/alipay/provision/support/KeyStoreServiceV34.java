/*
 * Implements IKeyStoreService by forwarding each call to the HAL object obtained from
 * AppKeyInfo.getService(). It uses the same method-to-call mapping as KeyStoreServiceV33, with
 * getService() looked up again on every invocation. Return values are passed through untouched,
 * and RemoteException and InterruptedException reach the caller. The class holds no fields, so any
 * required ordering, such as preparing a key before loading it, is left to the caller. The groups
 * are ifaa_key_* for the plain methods, fido_key_* for the Fido ones, and soter_*, widevine_* and
 * external_key_* for the rest.
 */
package com.miui.cloudservice.alipay.provision.support;

import android.os.RemoteException;

import vendor.xiaomi.hardware.aidl.mtdservice.AppKeyInfo;

public class KeyStoreServiceV34 implements IKeyStoreService {
    /**
     * Two HAL calls are needed: loading the fixed id 4, then querying the version for keyType.
     */
    @Override // com.miui.cloudservice.alipay.provision.support.IKeyStoreService
    public int externalKeyGetVersion(int keyType) throws RemoteException, InterruptedException {
        // A false result from external_id_load yields -1, and no version request is made.
        if (!AppKeyInfo.getService().external_id_load(4)) {
            return -1;
        }
        return AppKeyInfo.getService().external_key_version(keyType);
    }

    /**
     * Forwards keyType, keyData and meta in that order to external_key_load.
     */
    @Override // com.miui.cloudservice.alipay.provision.support.IKeyStoreService
    public int externalKeyLoad(int keyType, String keyData, String meta) throws RemoteException, InterruptedException {
        return AppKeyInfo.getService().external_key_load(keyType, keyData, meta);
    }

    @Override // com.miui.cloudservice.alipay.provision.support.IKeyStoreService
    public String externalKeyPrepare(int keyType) throws RemoteException, InterruptedException {
        return AppKeyInfo.getService().external_key_prepare(keyType);
    }

    /**
     * Returns the string from the HAL's getFid without changing it.
     */
    @Override // com.miui.cloudservice.alipay.provision.support.IKeyStoreService
    public String getFid() throws RemoteException, InterruptedException {
        return AppKeyInfo.getService().getFid();
    }

    @Override // com.miui.cloudservice.alipay.provision.support.IKeyStoreService
    public int getVersion() throws RemoteException, InterruptedException {
        return AppKeyInfo.getService().ifaa_key_get_version();
    }

    @Override // com.miui.cloudservice.alipay.provision.support.IKeyStoreService
    public int getVersionFido() throws RemoteException, InterruptedException {
        return AppKeyInfo.getService().fido_key_get_version();
    }

    /**
     * Reads the state that setWeChatSoterState writes through soter_set_state on the same service.
     */
    @Override // com.miui.cloudservice.alipay.provision.support.IKeyStoreService
    public int getWeChatSoterState() throws RemoteException, InterruptedException {
        return AppKeyInfo.getService().soter_get_state();
    }

    @Override // com.miui.cloudservice.alipay.provision.support.IKeyStoreService
    public String getWechatSoterData() throws RemoteException, InterruptedException {
        return AppKeyInfo.getService().soter_generate();
    }

    @Override // com.miui.cloudservice.alipay.provision.support.IKeyStoreService
    public String prepare() throws RemoteException, InterruptedException {
        return AppKeyInfo.getService().ifaa_key_prepare();
    }

    @Override // com.miui.cloudservice.alipay.provision.support.IKeyStoreService
    public String prepareFido() throws RemoteException, InterruptedException {
        return AppKeyInfo.getService().fido_key_prepare();
    }

    /**
     * keyData and meta are sent unchanged to ifaa_key_load, whose integer status is returned as
     * is.
     */
    @Override // com.miui.cloudservice.alipay.provision.support.IKeyStoreService
    public int reload(String keyData, String meta) throws RemoteException, InterruptedException {
        return AppKeyInfo.getService().ifaa_key_load(keyData, meta);
    }

    @Override // com.miui.cloudservice.alipay.provision.support.IKeyStoreService
    public int reloadFido(String keyData, String meta) throws RemoteException, InterruptedException {
        return AppKeyInfo.getService().fido_key_load(keyData, meta);
    }

    /**
     * Any result from soter_set_state is dropped, so failure is visible only as an exception.
     */
    @Override // com.miui.cloudservice.alipay.provision.support.IKeyStoreService
    public void setWeChatSoterState(int state) throws RemoteException, InterruptedException {
        AppKeyInfo.getService().soter_set_state(state);
    }

    @Override // com.miui.cloudservice.alipay.provision.support.IKeyStoreService
    public String widevineDump() throws RemoteException, InterruptedException {
        return AppKeyInfo.getService().widevine_dump();
    }

    @Override // com.miui.cloudservice.alipay.provision.support.IKeyStoreService
    public int widevineGetVersion() throws RemoteException, InterruptedException {
        return AppKeyInfo.getService().widevine_get_version();
    }

    /**
     * The first argument goes first to widevine_load, followed by the meta string.
     */
    @Override // com.miui.cloudservice.alipay.provision.support.IKeyStoreService
    public int widevineLoad(String automationTeeKeyData, String widevineMeta) throws RemoteException, InterruptedException {
        return AppKeyInfo.getService().widevine_load(automationTeeKeyData, widevineMeta);
    }

    @Override // com.miui.cloudservice.alipay.provision.support.IKeyStoreService
    public String widevinePrepare() throws RemoteException, InterruptedException {
        return AppKeyInfo.getService().widevine_prepare();
    }
}
