// Stand-in for the maker's file transfer library: thumbnails go up only with a controller that
// can upload them.
package controller;

import upload.AbsFileUploadController;

public class UploadThumbnailPolicy {
    public static boolean needUploadLargeThumbnail(AbsFileUploadController controller) {
        return controller.getThumbnailUploadController() != null;
    }

    public static boolean needUploadSmallThumbnail(AbsFileUploadController controller) {
        return controller.getThumbnailUploadController() != null;
    }
}
