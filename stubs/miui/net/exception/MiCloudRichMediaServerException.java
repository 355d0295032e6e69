// Stand-in for the maker's request exception miui.net.exception.MiCloudRichMediaServerException: the rich-media (file) server answered with an HTTP error status; a MiCloudServerException, as the sync adapters that declare only that one expect.
package miui.net.exception;

public class MiCloudRichMediaServerException extends MiCloudServerException {
    public MiCloudRichMediaServerException(int statusCode) {
        super(statusCode);
    }
}
