package model;

/**
 * What a key request asks for: an app key (the key chain service) or a key box page
 * (KeyBoxMainActivity's request_type extra).
 */
public enum RequestType {
    TYPE_REQUEST_LATEST_LOCAL,
    TYPE_REQUEST_VERSION,
    TYPE_REQUEST_LATEST_REMOTE,

    CREATE_MASTER_KEY("createMasterKey"),
    RECOVERY_MASTER_KEY("recoveryMasterKey"),
    VERIFY_LOCKSCREEN("verifyLockScreen"),
    CREATE_SECURITY_KEY("createSecurityKey"),
    CHANGE_SECURITY_KEY("changeSecurityKey"),
    /** Make the key when the account has none, else restore it. */
    CREATE_OR_RECOVERY("createOrRecovery");

    /** The request_type extra that asks for it; null for the app key requests. */
    public final String value;

    RequestType() {
        this(null);
    }

    RequestType(String value) {
        this.value = value;
    }

    public static RequestType fromValue(String value) {
        for (RequestType type : values()) {
            if (type.value != null && type.value.equals(value)) {
                return type;
            }
        }
        return null;
    }
}
