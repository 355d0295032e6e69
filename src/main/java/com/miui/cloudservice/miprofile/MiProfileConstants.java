/*
 * Shared constants for the profile card service: endpoint URLs, retry timing, JSON and request
 * keys, and record type and space identifiers. Every URL is picked once at class load from
 * STAGING, so all endpoints point at one host set together, staging or production.
 */
package com.miui.cloudservice.miprofile;

import miui.cloud.CloudManager;

public class MiProfileConstants {

    /**
     * Copied from CloudManager.USE_PREVIEW when the class initializes, and each URL below is a
     * conditional on it, so the chosen host cannot switch at run time.
     */
    public static final boolean STAGING = CloudManager.USE_PREVIEW;

    public static final String APP_ID = "cloudcard";
    public static final String SOURCE_ID = "default";

    /**
     * Every endpoint shares the same v4.1 path under the chosen host and differs only in its
     * trailing path, so a host or version change must be made in both branches of each constant.
     */
    public static final String URL_SETTING =
        STAGING ? "https://api-staging.cardservice.example/mic/card/v4.1/user/card/setting"
                : "https://api.cardservice.example/mic/card/v4.1/user/card/setting";

    public static final String URL_SEND =
        STAGING ? "https://api-staging.cardservice.example/mic/card/v4.1/user/card/my/send"
                : "https://api.cardservice.example/mic/card/v4.1/user/card/my/send";

    public static final String URL_READ =
        STAGING ? "https://api-staging.cardservice.example/mic/card/v4.1/user/message/read"
                : "https://api.cardservice.example/mic/card/v4.1/user/message/read";

    public static final String URL_PHOTO =
        STAGING ? "https://api-staging.cardservice.example/mic/card/v4.1/user/card/photo"
                : "https://api.cardservice.example/mic/card/v4.1/user/card/photo";

    public static final String URL_CHECK =
        STAGING ? "https://api-staging.cardservice.example/mic/card/v4.1/user/card/others"
                : "https://api.cardservice.example/mic/card/v4.1/user/card/others";

    public static final String URL_ACCEPT =
        STAGING ? "https://api-staging.cardservice.example/mic/card/v4.1/user/card/accept"
                : "https://api.cardservice.example/mic/card/v4.1/user/card/accept";

    public static final String URL_REQUEST =
        STAGING ? "https://api-staging.cardservice.example/mic/card/v4.1/user/card/request"
                : "https://api.cardservice.example/mic/card/v4.1/user/card/request";

    public static final String URL_DELETE =
        STAGING ? "https://api-staging.cardservice.example/mic/card/v4.1/user/card/iknow/delete"
                : "https://api.cardservice.example/mic/card/v4.1/user/card/iknow/delete";

    public static final String URL_NICKNAME =
        STAGING ? "https://api-staging.cardservice.example/mic/card/v4.1/user/card/others/nick"
                : "https://api.cardservice.example/mic/card/v4.1/user/card/others/nick";

    public static final String URL_RECOMMEND =
        STAGING ? "https://api-staging.cardservice.example/mic/card/v4.1/user/card/recommends/init"
                : "https://api.cardservice.example/mic/card/v4.1/user/card/recommends/init";

    public static final String URL_BATCH_REQUEST =
        STAGING ? "https://api-staging.cardservice.example/mic/card/v4.1/user/card/request/batch"
                : "https://api.cardservice.example/mic/card/v4.1/user/card/request/batch";

    public static final String ACC_USER_PHONE_LIST = "acc_user_phone_list";

    // with milliseconds, the first one should be 0
    public static final long[] RETRY_INTERVALS = {
        0, 1000, 2000
    };
    /**
     * Matches the three entries of RETRY_INTERVALS, which give delays of 0, 1000 and 2000 ms;
     * change both together.
     */
    public static final int RETRY_TIMES = 3;

    public static final String PHOTO_TYPE_BIG = "photo";
    public static final String PHOTO_TYPE_SMALL = "thumbnail";
    public static final long PHOTO_SIZE_MIN = 1024;

    /**
     * JSON key names; their string values, not the constant names, are what must match the
     * service.
     */
    public static final String JSON_KEY_CODE = "code";
    public static final String JSON_KEY_DATA = "data";
    public static final String JSON_KEY_KSS = "kss";
    public static final String JSON_KEY_STORAGE = "storage";
    public static final String JSON_KEY_HAS_MIPROFILE = "hasCard";
    public static final String JSON_KEY_RETRIABLE = "retriable";
    public static final String JSON_KEY_RECOMMEND_STATUS = "status";
    /**
     * Values for JSON_KEY_RECOMMEND_STATUS; note the stale state is spelled notRecommended and the
     * finished state recommended.
     */
    public static final String RECOMMEND_STATUS_STALE = "notRecommended";
    public static final String RECOMMEND_STATUS_RUNNING = "running";
    public static final String RECOMMEND_STATUS_ERROR = "error";
    public static final String RECOMMEND_STATUS_FINISHED = "recommended";

    public static final String JSON_VALUE_CAN_INVITE = "canInvite";

    /**
     * Request keys whose text differs from the constant names, for example KEY_BATCH_REQUEST is
     * batchContent.
     */
    public static final String KEY_BATCH_REQUEST = "batchContent";
    public static final String KEY_PHONE_NUMBER = "phoneNumber";
    public static final String KEY_TYPE = "type";
    public static final String KEY_VALUE = "value";

    public static final String TYPE_CLOUD_CARD = "CloudCard";
    public static final String TYPE_CLOUD_CARD_SNIPPET_VISIBLE = "ContactSnippetVisible";

    public static final long ETAG_NEW = -1;

    /**
     * Record type names differ from space IDs for cards (card versus mycard) but match for message
     * and relation, so the two sets cannot be swapped freely.
     */
    public static final String RECORD_TYPE_CARD = "card";
    public static final String RECORD_TYPE_MESSAGE = "message";
    public static final String RECORD_TYPE_RELATION = "relation";

    public static final String RELATION_OPERATOR_OTHER = "theOther";
    public static final String RELATION_REASON_ACCEPT = "accept";

    /**
     * The preference key text equals the constant's own name.
     */
    public static final String PREF_KEY_MIPROFILE_COMPLETE = "PREF_KEY_MIPROFILE_COMPLETE";

    /**
     * Space IDs; see the record type note above for which values overlap.
     */
    public static final String SPACE_ID_CARD = "mycard";
    public static final String SPACE_ID_MESSAGE = "message";
    public static final String SPACE_ID_RELATION = "relation";
}
