package gallerytransfer;

import org.json.JSONObject;

/**
 * Where the account stands as the gallery sync service ends: whether the service is ending, for
 * this account, whether the account has photos in it, whether they were moved, and the deadline.
 */
public class GalleryTransferInfo {
    public final boolean serviceTerminating;
    public final boolean userAffected;
    public final boolean hasGalleryData;
    public final boolean transferCompleted;
    public final String terminateDeadline;

    GalleryTransferInfo(JSONObject data) {
        serviceTerminating = data.optBoolean("serviceTerminating");
        userAffected = data.optBoolean("userAffected");
        hasGalleryData = data.optBoolean("hasGalleryData");
        transferCompleted = data.optBoolean("transferCompleted");
        terminateDeadline = data.optString("terminateDeadline", null);
    }
}
