package appkeysync;

import android.accounts.Account;
import android.content.Context;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.ServiceManager;

import appkeymodel.AppKeyInfo;
import appkeystore.AppKeyDao;

import cloudkey.CloudKeyClient;

import miui.accounts.ExtraAccountManager;

import network.CloudNetworkException;

import org.json.JSONException;

import passkeeper.PassKeeperException;

import tee.TeeException;

import vendor.xiaomi.hardware.mikeybag.IMiVelvaTorService;

/**
 * Brings the account's app keys from the key server to this device, and makes sure the key bag's
 * trusted application can use one of them.
 */
public class AppKeySyncer {

    /**
     * force: fetch even when this device already holds keys. version: the key the trusted
     * application is to use (with importToTA).
     */
    public void sync(Context context, boolean importToTA, boolean force, long version)
            throws TeeException, PassKeeperException, RemoteException {
        Account account = ExtraAccountManager.getXiaomiAccount(context);
        if (account == null) {
            throw new PassKeeperException("no account", null);
        }
        if (force || AppKeyDao.getAppIds().isEmpty()) {
            try {
                for (AppKeyInfo info : new CloudKeyClient(context).getAppKeys()) {
                    AppKeyDao.save(info);
                }
            } catch (CloudKeyClient.CloudKeyException e) {
                throw new CloudNetworkException("app key sync failed", e);
            } catch (JSONException e) {
                throw new PassKeeperException("app key not stored", e);
            }
        }
        if (importToTA) {
            IBinder binder = ServiceManager.getService(IMiVelvaTorService.DESCRIPTOR + "/default");
            if (binder == null) {
                throw new TeeException("the key bag trusted application is not on this device");
            }
            // the trusted application reads the keys it is given through the master key it holds
            IMiVelvaTorService.Stub.asInterface(binder).getTaVersion(String.valueOf(version));
        }
    }
}
