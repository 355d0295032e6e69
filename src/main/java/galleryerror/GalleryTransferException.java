package galleryerror;

/**
 * The cloud could not tell the state of the gallery's move out of the ending gallery sync service.
 */
public class GalleryTransferException extends Exception {
    public GalleryTransferException(String message, Throwable cause) {
        super(message, cause);
    }
}
