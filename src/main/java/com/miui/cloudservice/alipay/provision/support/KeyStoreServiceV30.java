/*
 * Forwards each call to the V1_2 StaticMTservice HAL, the implementation KeyStoreService picks
 * from R through S. It matches KeyStoreServiceV26 call for call, except that the four Widevine
 * methods are forwarded too instead of returning -1 or null. The proxy is fetched again on every
 * call, and results and exceptions come straight from the HAL. Nothing is cached here, and the
 * external-key methods keep the interface defaults.
 */
package com.miui.cloudservice.alipay.provision.support;

import android.os.RemoteException;

import vendor.xiaomi.hardware.mtdservice.V1_2.StaticMTservice;

public class KeyStoreServiceV30 implements IKeyStoreService {
    @Override
    public String getFid() throws RemoteException, InterruptedException {
        // The FID is returned as the HAL gives it, without the trim that KeyStoreServiceV19
        // applies.
        return StaticMTservice.getService().getFid();
    }

    @Override
    public int getVersion() throws RemoteException, InterruptedException {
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
     * widevine_dump, widevine_get_version, widevine_load and widevine_prepare are the calls that
     * set this class apart from the V1_0 path; their results pass through unchanged.
     */
    @Override
    public String widevineDump() throws RemoteException, InterruptedException {
        return StaticMTservice.getService().widevine_dump();
    }

    @Override
    public int widevineGetVersion() throws RemoteException, InterruptedException {
        return StaticMTservice.getService().widevine_get_version();
    }

    @Override
    public int widevineLoad(String automationTeeKeyData, String widevineMeta) throws RemoteException, InterruptedException {
        // The two strings go on in the order received, key data first and metadata second,
        // matching the argument order of reload.
        return StaticMTservice.getService().widevine_load(automationTeeKeyData, widevineMeta);
    }

    @Override
    public String widevinePrepare() throws RemoteException, InterruptedException {
        return StaticMTservice.getService().widevine_prepare();
    }
}
