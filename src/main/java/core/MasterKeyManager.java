package core;

import android.accounts.Account;
import android.content.Context;

import app.hsm.config.StatusProvider;
import app.velvator.VelvaTorManagerFactory;
import app.velvator.VelvaTorMasterKeyManager;
import app.velvator.exception.VelvaTorWrappedException;
import app.velvator.protocol.RequestSender;
import app.velvator.protocol.VelvaTorProtocolClient;

import com.miui.cloudservice.velvator.base.VelvaTorHttpClient;

import common.ServiceException;

import miui.accounts.ExtraAccountManager;

import remote.RemoteRequestException;

import velvator.format.AesCbcCipher;

/**
 * The account's end-to-end encryption master key: kept by the key server's vault (key group 2)
 * behind the lock screen password of the device that made it, and held in this device's secure
 * key store once created or restored here.
 */
public class MasterKeyManager {
    /** The vault's key group of the end-to-end encryption key (the password keeper's is 11). */
    public static final short HSID = 2;
    static final int SECURE_LEVEL = 900000;

    private final Context context;

    public MasterKeyManager(Context context) {
        this.context = context.getApplicationContext();
    }

    /** Whether the account still has no master key on the key server. Blocks on the network. */
    public boolean needCreateMasterKey() throws RemoteRequestException, ServiceException {
        return !getStatus().isEnabled();
    }

    /** The key held on this device, or null. */
    public AesCbcCipher getInstalledKey() {
        Account account = ExtraAccountManager.getXiaomiAccount(context);
        if (account == null) {
            return null;
        }
        try {
            return velvator.MasterKeyManager.getInstance().loadKey(context, HSID, Long.parseLong(account.name));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** Makes the account's master key with the lock screen password as its passcode. */
    public void createMasterKey(String lockScreenPassword) throws RemoteRequestException, ServiceException {
        StatusProvider status = getStatus();
        try {
            manager().createMasterKey(status, lockScreenPassword);
        } catch (VelvaTorWrappedException e) {
            throw convert(e);
        } catch (IllegalStateException e) {
            throw new ServiceException(-1, e.getMessage(), e);
        }
    }

    /** Restores the account's master key with the lock screen password of the device that made it. */
    public void restoreMasterKey(String lockScreenPassword) throws RemoteRequestException, ServiceException {
        StatusProvider status = getStatus();
        try {
            manager().resetMasterKey(status, lockScreenPassword);
        } catch (VelvaTorWrappedException e) {
            throw convert(e);
        } catch (IllegalStateException e) {
            throw new ServiceException(-1, e.getMessage(), e);
        }
    }

    /** Whether a security key was set up for the account on this device. */
    public static boolean hasSecurityKey(Context context) {
        return context.getSharedPreferences("e2ee_security_key", Context.MODE_PRIVATE).getBoolean("created", false);
    }

    public static void setSecurityKeyCreated(Context context) {
        context.getSharedPreferences("e2ee_security_key", Context.MODE_PRIVATE).edit().putBoolean("created", true).commit();
    }

    private StatusProvider getStatus() throws RemoteRequestException, ServiceException {
        try {
            return manager().getMasterKey();
        } catch (VelvaTorWrappedException e) {
            throw convert(e);
        } catch (IllegalStateException e) {
            throw new ServiceException(-1, e.getMessage(), e);
        }
    }

    private VelvaTorMasterKeyManager manager() throws ServiceException {
        Account account = ExtraAccountManager.getXiaomiAccount(context);
        if (account == null) {
            throw new ServiceException(-1, "no account", null);
        }
        try {
            return VelvaTorManagerFactory.createVelvaTorMasterKeyManager(context, HSID,
                    Long.parseLong(account.name), SECURE_LEVEL, VelvaTorHttpClient.getInstance());
        } catch (NumberFormatException e) {
            throw new ServiceException(-1, "bad account " + account.name, e);
        }
    }

    private static ServiceException convert(VelvaTorWrappedException e) throws RemoteRequestException {
        Throwable cause = e.getCause();
        if (cause instanceof RequestSender.RequestSenderException) {
            throw new RemoteRequestException(cause);
        }
        if (cause instanceof VelvaTorProtocolClient.ServerErrorException) {
            return new ServiceException(((VelvaTorProtocolClient.ServerErrorException) cause).code,
                    ((VelvaTorProtocolClient.ServerErrorException) cause).message, cause);
        }
        return new ServiceException(-1, String.valueOf(cause), cause);
    }
}
