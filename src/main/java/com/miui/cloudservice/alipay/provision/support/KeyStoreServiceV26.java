/*
 * Forwards each call to the V1_0 StaticMTservice HAL; KeyStoreService picks this implementation
 * from O up to, but not including, R. Every method fetches the service proxy again through
 * StaticMTservice.getService() and returns the HAL result unchanged, mapping the interface names
 * onto the ifaa_key, fido_key and soter calls. No state is kept between calls. The Widevine
 * methods return -1 or null without any HAL call, and the external-key methods keep the interface
 * defaults.
 */
package com.miui.cloudservice.alipay.provision.support;

import android.os.RemoteException;

import vendor.xiaomi.hardware.mtdservice.V1_0.StaticMTservice;

public class KeyStoreServiceV26 implements IKeyStoreService {
    @Override
    public String getFid() throws RemoteException, InterruptedException {
        return StaticMTservice.getService().getFid();
    }

    @Override
    public int getVersion() throws RemoteException, InterruptedException {
        // getVersion, prepare and reload all map to the ifaa_key_* calls, so the unprefixed
        // interface methods address that key set here.
        return StaticMTservice.getService().ifaa_key_get_version();
    }

    @Override
    public int getVersionFido() throws RemoteException, InterruptedException {
        return StaticMTservice.getService().fido_key_get_version();
    }

    @Override
    public int getWeChatSoterState() throws RemoteException, InterruptedException {
        return StaticMTservice.getService().soter_get_state();
    }

    @Override
    public String getWechatSoterData() throws RemoteException, InterruptedException {
        return StaticMTservice.getService().soter_generate();
    }

    @Override
    public String prepare() throws RemoteException, InterruptedException {
        return StaticMTservice.getService().ifaa_key_prepare();
    }

    @Override
    public String prepareFido() throws RemoteException, InterruptedException {
        return StaticMTservice.getService().fido_key_prepare();
    }

    @Override
    public int reload(String keyData, String meta) throws RemoteException, InterruptedException {
        return StaticMTservice.getService().ifaa_key_load(keyData, meta);
    }

    @Override
    public int reloadFido(String keyData, String meta) throws RemoteException, InterruptedException {
        return StaticMTservice.getService().fido_key_load(keyData, meta);
    }

    @Override
    public void setWeChatSoterState(int state) throws RemoteException, InterruptedException {
        StaticMTservice.getService().soter_set_state(state);
    }

    /**
     * No Widevine call is made on this HAL version; -1 and null are the same not-available values
     * that KeyStoreServiceV19 returns.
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
