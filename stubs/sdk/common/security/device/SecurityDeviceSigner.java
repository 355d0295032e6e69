// Stand-in for the device's security-chip signer sdk.common.security.device.SecurityDeviceSigner:
// SignatureUtils under another name. The device has no security chip here: signing fails.
package sdk.common.security.device;

import android.os.RemoteException;

import vendor.cloud.security.signature.SignatureUtils;

public class SecurityDeviceSigner {
    public static class SignException extends Exception {
        public SignException(String message, Throwable cause) {
            super(message, cause);
        }
    }

    public static byte[] sign(byte[] data) throws SignException, InterruptedException, RemoteException {
        try {
            return SignatureUtils.sign(data);
        } catch (SignatureUtils.SignatureException e) {
            throw new SignException(e.getMessage(), e);
        }
    }
}
