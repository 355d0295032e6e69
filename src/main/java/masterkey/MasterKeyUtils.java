package masterkey;

import android.content.Context;
import android.util.Base64;

import app.velvator.exception.VelvaTorException;

import core.MasterKeyManager;

import java.security.GeneralSecurityException;

import velvator.format.AesCbcCipher;

/**
 * The end-to-end encryption master key held on this device (key group 2 of the signed-in
 * account), and the app keys kept encrypted under it.
 */
public class MasterKeyUtils {
    public static boolean hasMasterKey(Context context) {
        return new MasterKeyManager(context).getInstalledKey() != null;
    }

    /** The account's master key on this device, or null. */
    public static AesCbcCipher getMasterKeyMaterial(Context context, String userId) {
        return velvator.MasterKeyManager.getInstance().loadKey(context, MasterKeyManager.HSID, Long.parseLong(userId));
    }

    /** An app key's plain bytes from its Base64 encrypted key and IV. */
    public static byte[] decryptAppKey(String userId, AesCbcCipher masterKey, String encryptedKey, String iv) {
        try {
            return masterKey.createDecryptor(Base64.decode(iv, Base64.NO_WRAP))
                    .doFinal(Base64.decode(encryptedKey, Base64.NO_WRAP));
        } catch (VelvaTorException | GeneralSecurityException e) {
            throw new IllegalStateException("app key of " + userId + " not decrypted", e);
        }
    }
}
