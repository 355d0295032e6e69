package velvator;

import android.accounts.Account;
import android.content.Context;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.ServiceManager;

import app.hsm.config.StatusProvider;
import app.velvator.exception.VelvaTorException;
import app.velvator.exception.VelvaTorWrappedException;

import com.miui.cloudservice.velvator.base.VelvaTorFactory;

import masterkey.MasterKeyStatus;

import miui.accounts.ExtraAccountManager;

import vendor.xiaomi.hardware.mikeybag.IMiVelvaTorService;

import velvator.format.AesCbcCipher;

/**
 * The signed-in account's master key for the password keeper: its status, restoring it on this
 * device, and handing it to the key bag's trusted application.
 */
public class VelvaTorManager {

    public static Installer getInstaller(Context context, Account account) {
        return new Installer(VelvaTorFactory.create(context, account));
    }

    /** scene names the caller's use of the key; every scene uses the account's one key. */
    public static VelvaTor getVelvaTor(Context context, String scene) {
        return new VelvaTor(context);
    }

    /**
     * Returns null once the trusted application holds the installed key, else the reason: "1346"
     * when it holds a newer key than this device.
     */
    public static String importMasterKeyToTA(Context context, String packageName) {
        IBinder binder = ServiceManager.getService(IMiVelvaTorService.DESCRIPTOR + "/default");
        if (binder == null) {
            return "velvator TA not available";
        }
        Account account = ExtraAccountManager.getXiaomiAccount(context);
        if (account == null) {
            return "no account";
        }
        AesCbcCipher key = VelvaTorFactory.create(context, account).getKey();
        if (key == null) {
            return "mk not installed";
        }
        try {
            long taVersion = IMiVelvaTorService.Stub.asInterface(binder).getMasterKeyVersion(packageName);
            if (taVersion == key.header.low) {
                return null;
            }
            return taVersion > key.header.low ? "1346" : "TA holds key version " + taVersion;
        } catch (RemoteException e) {
            return "velvator TA failed: " + e;
        }
    }

    public static class Installer {
        private final VelvaTorFactory.VelvaTor velvaTor;

        Installer(VelvaTorFactory.VelvaTor velvaTor) {
            this.velvaTor = velvaTor;
        }

        public MasterKeyStatus queryStatus() throws VelvaTorWrappedException {
            return new MasterKeyStatus(velvaTor.getCredential());
        }

        /** Restores the server's key on this device with its password. */
        public void install(MasterKeyStatus status, String password) throws VelvaTorWrappedException {
            velvaTor.updateCredential(status.status, password);
        }
    }

    public static class VelvaTor {
        private final Context context;

        VelvaTor(Context context) {
            this.context = context;
        }

        public StatusProvider getMasterKey() throws VelvaTorException {
            Account account = ExtraAccountManager.getXiaomiAccount(context);
            if (account == null) {
                throw new VelvaTorException("no account");
            }
            try {
                return VelvaTorFactory.create(context, account).getCredential();
            } catch (VelvaTorWrappedException e) {
                throw new VelvaTorException(e);
            }
        }
    }
}
