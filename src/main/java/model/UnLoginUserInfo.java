package model;

/**
 * The account's sign-in as the account app hands it over before the account is on the device.
 */
public class UnLoginUserInfo {
    public final String serviceToken;
    public final String security;
    public final String userId;
    public final String uDevId;
    public final String cUserId;

    public UnLoginUserInfo(String serviceToken, String security, String userId, String uDevId, String cUserId) {
        this.serviceToken = serviceToken;
        this.security = security;
        this.userId = userId;
        this.uDevId = uDevId;
        this.cUserId = cUserId;
    }
}
