/*
 * Holds the shared codes and keys of the cognition client. It defines a status enum whose ordinals
 * travel as plain ints, plus two helpers that turn such ints back into a name or a constant. It
 * also holds numeric domain, capability, event, plugin and scene ids, Bundle key strings, and a
 * map from plugin or capability id to an interface descriptor and two strings. MIotManager reads a
 * status int from a Bundle under KEV_STATUS and compares it with STATUS_DEFINE ordinals, so the
 * enum order is part of the contract.
 */
package com.xiaomi.aicr.constant;

import java.util.HashMap;

public class Constants {

    /**
     * Status values are exchanged as ordinals, from 0 for OK up to 8 for PERMISSION_DENIED.
     * Inserting or reordering constants changes what every existing int means, so new values
     * belong at the end.
     */
    public enum STATUS_DEFINE {
        //服务提供方正常状态，可以使用
        OK,
        //正在首次下载
        DOWNLOADING_FIRST_USE,
        //需要升级服务插件
        NEED_UPGRADE,
        //服务没有连接上
        SERVICE_NOT_CONNECTED,
        // 服务连接后，AI Engine not alive
        SERVICE_ERROR,
        //找不到服务插件
        NOT_FOUND,
        // 图片设置错误
        SET_IMAGE_FAIL,
        //不支持对应功能
        UNSUPPORTED_CAPABILITY,
        //权限错误
        PERMISSION_DENIED,
    }

    /**
     * Maps an ordinal back to the constant's name by bounds-checking against values().length. For
     * example, 2 gives "NEED_UPGRADE", while -1 or 9 fall outside 0..8 and give the empty string
     * instead of throwing.
     */
    public static String getStatusInfo(int cCode){
        if(cCode < STATUS_DEFINE.values().length && cCode >= 0){
            return STATUS_DEFINE.values()[cCode].name();
        }else{
            return "";
        }
    }

    /**
     * Uses the same bounds check as getStatusInfo but returns the constant itself. Any
     * out-of-range int, e.g. 42, becomes NOT_FOUND, so a caller cannot tell an unknown code from a
     * real NOT_FOUND.
     */
    public static STATUS_DEFINE getStatusfromInt(int cCode) {
        if (cCode < STATUS_DEFINE.values().length && cCode >= 0) {
            return STATUS_DEFINE.values()[cCode];
        } else {
            return STATUS_DEFINE.NOT_FOUND;
        }
    }

    /**
     * Domain ids, with 0 reserved as the invalid domain. The capability ids that follow are also
     * used as keys in PLUGIN_MAP.
     */
    public static final int CRS_DOMAIN_INVALID = 0;
    public static final int CRS_DOMAIN_LOCATION = 1;
    public static final int CRS_DOMAIN_INTELLIGENT_EVENT = 2;
    public static final int CRS_DOMAIN_DEVICE = 3;
    public static final int CRS_DOMAIN_USER = 4;
    public static final int CRS_INTELLIGENT_HYPER_MIND = 1010;
    public static final int CRS_INTELLIGENT_NFC_CARD = 2001;
    public static final int CRS_DEVICE_SLEEP_MONITOR = 2003;
    public static final int CRS_INTELLIGENT_WIDGET_SUGGEST = 2004;
    public static final int CRS_INTELLIGENT_ACD = 2005;
    public static final int CRS_INTELLIGENT_APP_SUGGEST = 4001;
    public static final int CRS_CAP_FREQUENT_LOCATION = 3001;
    public static final int CRS_CAP_SLEEP_PERIOD_COGNITION = 3002;
    public static final int CRS_CAP_COMMUTING_TIME_COGNITION = 3003;

    /**
     * Bundle keys. MIotManager reads the plugin status from the Bundle under KEV_STATUS.
     * KEY_SCENE_STATUS holds the same string, so both name one Bundle entry.
     */
    public static final String KEY_DOMAIN = "Domain";
    public static final String KEY_CAPABILITY = "Capability";
    public static final String KEV_STATUS = "Status";
    public static final String KEY_PARAMS = "SceneParams";
    public static final String KEY_EVENT = "Event";

    /**
     * Event ids share one flat int space with no grouping by type. Several values equal capability
     * ids (e.g. 2001 is also CRS_INTELLIGENT_NFC_CARD), so an int alone does not say which kind of
     * id it is.
     */
    public final static int EVENT_NFC_CARD_LEARN = 2001;
    public final static int EVENT_NFC_CARD_PREDICT = 2002;
    public final static int EVENT_NFC_CARD_DELETE = 2003;
    public final static int EVENT_PERMISSION_STATE_CHANGED = 3006;
    public final static int EVENT_GET_PERMISSION_STATE = 3005;
    public final static int EVENT_START_GET_DEVICE_STATUS = 2004;
    public final static int EVENT_STOP_GET_DEVICE_STATUS = 2005;
    public final static int EVENT_WIDGET_LIST_CHANGE = 4002;
    public final static int EVENT_GET_APP_LIST = 4006;
    public final static int EVENT_APP_LIST_CHANGE = 4001;
    public final static int EVENT_FOREGROUND_APP_CHANGE = 4004;
    public final static int EVENT_GET_POI_ID = 3003;
    public final static int EVENT_GET_CELL = 3002;
    public final static int EVENT_GET_BLUETOOTH = 3005;
    public final static int EVENT_BLUETOOTH_CHANGE = 3004;
    public final static int EVENT_LISTEN_FOREGROUND_APP_CHANGE = 4003;
    public final static int EVENT_GET_GEOFENCE = 1005;
    public final static int EVENT_DELETE_GEOFENCE = 1006;
    public final static int EVENT_CELL_LOCATION_CHANGE = 1001;
    public final static int EVENT_GEOFENCE_CHANGE = 1003;
    public final static int EVENT_SET_GEOFENCE = 1004;
    public final static int EVENT_GET_TASK_LIST = 1007;
    public final static int EVENT_SET_NECESSARY_PERMISSIONS = 1008;
    public final static int EVENT_SET_UNNECESSARY_PERMISSIONS = 1009;
    public final static int EVENT_SET_FORGET_TASK = 1010;
    public final static int EVENT_SET_EXECUTE_TASK = 1011;
    public final static int EVENT_SET_TASK_STATE = 1012;
    public final static int EVENT_ALGO_START = 1;
    public final static int EVENT_ALGO_STOP = 2;
    public final static int EVENT_LISTEN_WIDGET_LIST_CHANGE = 4005;
    public final static int EVENT_GET_WIDGET_LIST = 4007;
    public final static int EVENT_USER_HABITS_CHANGE = 4008;
    public final static int EVENT_ALGO_START_LISTEN = 100;
    public final static int EVENT_ALGO_STOP_LISTEN = 101;
    public final static int EVENT_PLUGIN_STATUS_CHANGED = 102;
    public final static int EVENT_PLUGIN_GET_STATUS = 103;
    public final static int EVENT_SET_SCENE_DATA = 104;
    public final static int EVENT_PLUGIN_CAN_STOP = 106;
    public final static int EVENT_ALGO_CHECK_PERMISSION = 105;

    public final static String KEY_CARD_ID = "card_id";
    public static final String KEY_ACTION = "Action";
    public final static String KEY_PERMISSION_STATE = "key_permission_state";
    public final static String KEY_PERMISSION_LIST = "key_permission_list";
    public static final String KEY_GEOFENCE = "key_geofence";
    public static final String KEY_LATITUDE = "key_latitude";
    public static final String KEY_LONGITUDE = "key_longitude";
    public static final String KEY_DATA_SIZE = "data_size";
    public static final String KEY_SCENE = "scene";
    public static final String KEY_TARGET_ID = "target_id";
    public static final String KEY_SCENE_STATUS = "Status";
    public static final String KEY_BIND_PACKAGE = "bind_package";
    public static final String KEY_BIND_TYPE = "bind_type";

    /**
     * Names for a notification channel, a status broadcast action, a shared-preferences file and
     * setting keys. Broadcast actions must match exactly on the sending and receiving sides.
     */
    public static final String AICR_ENGINE_SERVICE_CHANNEL = "aicr_service_notification";
    public static final String COGNITION_ENGINE_STATUS = "cognition_engine_status";
    public static final String COGNITION_ENGINE_STATUS_CHANGE = "com.xiaomi.cognition.COGNITION_ENGINE_STATUS_CHANGE";
    public static final String COGNITION_PRIVACY_GRANT = "cognition_privacy_grant";
    public static final String COGNITION_SHARE_PREFERENCE_FILE = "cognition_setting";
    public static final String COGNITION_SETTING_OPEN = "cognition_setting_open";

    // 服务实体类
    public static final int PLUGIN_COG_COMMON = 1000;
    /**
     * Plugin ids, which are multiples of 1000, used as PLUGIN_MAP keys alongside capability ids.
     * PLUGIN_COG_COMMON has no entry of its own in the map.
     */
    public static final int PLUGIN_COG_AUDIO = 2000;
    public static final int PLUGIN_COG_XIAOAI = 3000;
    public static final int PLUGIN_COG_APP_SUGGEST = 4000;

    public static final String STR_NAME_NULL = "NULL";

    /**
     * Fully qualified interface descriptors; each PLUGIN_MAP value starts with one of these.
     */
    public static final String COGNITION_COMMON_PLUGIN = "com.xiaomi.aicr.cognition.ICognitionEngineInterface";
    public static final String COGNITION_AUDIO_PLUGIN = "com.xiaomi.aicr.cognition.ICognitionAudioInterface";
    public static final String COGNITION_XIAOAI_PLUGIN = "com.xiaomi.aicr.cognition.ISceneRecognitionInterface";
    public static final String APP_SUGGEST_PLUGIN = "com.xiaomi.aicr.cognition.IAppSuggestInterface";

    /**
     * Each value is a three-element array: a descriptor followed by two strings such as "V1" or
     * "V2". Plugin ids and capability ids share this single key space, so a put with a key already
     * present replaces the earlier entry; new ids must not collide with any key here. Double-brace
     * initialization builds an anonymous HashMap subclass when the class loads.
     */
    public static final HashMap<Integer, String[]> PLUGIN_MAP = new HashMap<Integer, String[]>() {
        {
            // audio
            put(PLUGIN_COG_AUDIO, new String[]{COGNITION_AUDIO_PLUGIN, "V1", "V1"});
            put(CRS_INTELLIGENT_NFC_CARD, new String[]{COGNITION_AUDIO_PLUGIN, "V1", "V1"});
            put(CRS_DEVICE_SLEEP_MONITOR, new String[]{COGNITION_AUDIO_PLUGIN, "V1", "V1"});
            put(CRS_INTELLIGENT_WIDGET_SUGGEST, new String[]{COGNITION_AUDIO_PLUGIN, "V1", "V1"});
            put(CRS_INTELLIGENT_ACD, new String[]{COGNITION_AUDIO_PLUGIN, "V1", "V1"});

            // common
            put(CRS_INTELLIGENT_HYPER_MIND, new String[]{COGNITION_COMMON_PLUGIN, "V1", "V1"});

            // app suggest
            put(PLUGIN_COG_APP_SUGGEST, new String[]{APP_SUGGEST_PLUGIN, "V1", "V1"});
            put(CRS_INTELLIGENT_APP_SUGGEST, new String[]{APP_SUGGEST_PLUGIN, "V1", "V1"});

            // xiaoai
            put(PLUGIN_COG_XIAOAI, new String[]{COGNITION_XIAOAI_PLUGIN, "V1", "V1"});
            put(CRS_CAP_FREQUENT_LOCATION, new String[]{COGNITION_XIAOAI_PLUGIN, "V1", "V1"});
            // Only these two capability entries carry "V2" instead of "V1" as the third element.
            put(CRS_CAP_SLEEP_PERIOD_COGNITION, new String[]{COGNITION_XIAOAI_PLUGIN, "V1", "V2"});
            put(CRS_CAP_COMMUTING_TIME_COGNITION, new String[]{COGNITION_XIAOAI_PLUGIN, "V1", "V2"});
        }
    };

    //scene
    public final static int SCE_LOCATION_CELL_LOCATION = 1001;
    public final static int SCE_LOCATION_GEOFENCE = 1002;
    public final static int SCE_DEVICE_WIFI_SCAN = 1003;
    public final static int SCE_DEVICE_BLUETOOTH_SCAN = 1004;
    public final static int SCE_USER_CLICK_APP = 1005;
    public final static int SCE_USER_CLICK_WIDGET = 1006;
    public final static int SCE_USER_SWITCH_APP = 1007;
    public final static int SCE_DEVICE_PERMISSION = 1008;

    public final static String SCENE_CHANGE_ACTION = "com.xiaomi.cognition.SCENE_CHANGE";
    public final static String NFC_INPUT_PLACEHOLDER = "NaN";

    public final static String BLUETOOTH_DEVICE = "bluetooth_device";
}
