package masterkey;

import app.hsm.config.StatusProvider;

/**
 * The account's master key as the key server and this device report it.
 */
public class MasterKeyStatus {
    public final StatusProvider status;

    public MasterKeyStatus(StatusProvider status) {
        this.status = status;
    }

    /** The server holds the key this device can restore. */
    public boolean isMasterKeyUnchanged() {
        return status.isEnabled();
    }

    /** This device passed the key server's hardware test. */
    public boolean isDeviceSupported() {
        return status.isActive();
    }
}
