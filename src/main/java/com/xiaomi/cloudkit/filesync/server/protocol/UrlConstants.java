/*
 * Holds the endpoint URLs of the cloud drive API. The base is chosen once, when the class loads,
 * by whether a marker file exists on the device. Every URL built from URL_BASE is then fixed for
 * the life of the process, so adding or removing the file takes effect only after a restart.
 */
package com.xiaomi.cloudkit.filesync.server.protocol;

import java.io.File;

@SuppressWarnings("WeakerAccess")
public class UrlConstants {

    /**
     * File.exists returns false when the file is missing or cannot be checked, so either case
     * selects the online base.
     */
    private static final boolean usePreviewServer =
            new File("/data/system/examplecorp_account_preview").exists();

    public static final String URL_BASE_STAGING = "https://driveapi-preview.cloudstore.example/v3/user";
    public static final String URL_ONLINE = "https://driveapi.cloudstore.example/v3/user";
    public static final String URL_ONLINE_V1 = "https://driveapi.cloudstore.example/v1/user";
    public static final String URL_BASE_MOCK = "https://api-mock.cloudstore.example/mock/289/v3/user";
    /**
     * Only the staging and online v3 bases take part in this choice.
     */
    public static final String URL_BASE =
            usePreviewServer ? URL_BASE_STAGING : URL_ONLINE;

    /**
     * Each endpoint below is the chosen base plus a fixed path, so all of them move to staging
     * together.
     */
    public static final String URL_GET_CHILDREN = URL_BASE + "/folders/children";
    public static final String URL_CRATE_FILE = URL_BASE + "/files/create";
    public static final String URL_FILE_COMMIT = URL_BASE + "/files/commit";
    public static final String URL_DOWNLOAD_FILE = URL_BASE + "/files/download";
    public static final String URL_GET_THUMBNAILS = URL_BASE + "/files/thumbnails";
    public static final String URL_REPORT_FILE_OPERATION = URL_BASE + "/records/filemanager";

    public static final String URL_RENAME= URL_BASE + "/records/rename";

    public static final String URL_SYNC = URL_BASE + "/records/sync";
    public static final String URL_GET_PHOTO_TIME_LINE = URL_BASE + "/search/timeline";
    public static final String URL_SEARCH = URL_BASE + "/search";
    public static final String URL_GET_TASK_STATUE = URL_BASE + "/records/taskquery";
    public static final String URL_GET_PHOTO_URL_REDIRECT = URL_BASE + "/files/thumbnail";
    public static final String URL_CREATE_FOLDER = URL_BASE + "/folders/create";
    public static final String URL_CREATE_PRIVATE_FOLDER = URL_BASE + "/folders/createPrivacyFolder";
    public static final String URL_GET_FOLDER_DETAIL = URL_BASE + "/folders/detail";
    public static final String URL_GET_DIR_PATH = URL_BASE + "/records/dir/get";
    public static final String URL_GET_PLAY_ONLINE_URL = URL_BASE + "/files/play/online";

    public static final String URL_GET_WEB_LITE_TOKEN = URL_BASE + "/litetoken/get";
    public static final String URL_GET_SYNC_FILE_INFO = URL_BASE + "/records/full/get";

    /**
     * Built on the v1 online base, so it stays on the production host even when the preview marker
     * is present.
     */
    public static final String URL_BRIVATOR_TRASH_SIZE = URL_ONLINE_V1 + "/trash/size";

    public static final String URL_GET_RECOMMEND_STATUS = URL_BASE + "/ai/status/get";
    public static final String URL_POST_UPDATE_USER_STATUS = URL_BASE + "/ai/status/update";
    public static final String URL_GET_RECOMMEND_LIST = URL_BASE + "/ai/recommend/list";
    public static final String URL_GET_RECOMMEND_DETAIL = URL_BASE + "/ai/recommend/detail";
    public static final String URL_GET_RECOMMEND_THUMBNAIL = URL_BASE + "/ai/recommend/thumbnail";
    public static final String URL_GET_RECOMMEND_THUMBNAILS = URL_BASE + "/ai/recommend/thumbnails";
    public static final String URL_POST_DELETE_RECOMMEND = URL_BASE + "/ai/recommend/delete";

    public static final String URL_OPERATE_CREATE = URL_BASE + "/operates/create";
    public static final String URL_OPERATE_LATEST = URL_BASE + "/operates/latest";
    public static final String URL_OPERATE_TIME_LINE = URL_BASE + "/operates/timeline";
    public static final String URL_OPERATE_LATEST_LIST = URL_BASE + "/operates/list";
    public static final String URL_OPERATE_DELETE = URL_BASE + "/operates/deleteByIds";
    public static final String URL_OPERATE_CLEAN = URL_BASE + "/operates/clean";

    /**
     * A full URL on a separate host, also unaffected by the preview switch.
     */
    public static final String URL_REVOKE_DATA = "https://api.cloudstore.example/mic/user/privacy/status/set";
}
