package network;

import passkeeper.PassKeeperException;

/**
 * The key server could not be reached while syncing the password keeper's app keys.
 */
public class CloudNetworkException extends PassKeeperException {
    public CloudNetworkException(String message, Throwable cause) {
        super(message, cause);
    }
}
