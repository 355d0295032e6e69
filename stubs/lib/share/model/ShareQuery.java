// Stand-in for the share SDK's lib.share.model.ShareQuery: a shared item as the sharing server names it, its id and secret.
package lib.share.model;

public class ShareQuery {
    public final String shareId;
    public final String shareSecret;

    public ShareQuery(String shareId, String shareSecret) {
        this.shareId = shareId;
        this.shareSecret = shareSecret;
    }
}
