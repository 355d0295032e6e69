/*
 * Defines the SDK's integer error codes as public static constants. The five-digit codes are
 * grouped by their first three digits: plugins 100xx, services 101xx, content providers 102xx,
 * execution 103xx, data handling 104xx, runtime 105xx, data config 106xx, downloads 107xx,
 * processes 108xx, then 109xx, 110xx and 111xx. -1 and 0 sit outside these ranges, and two
 * eight-digit bases stand apart for response codes. The class keeps no state; declaration order
 * often differs from numeric order, so scan the whole range before choosing a new value.
 */
package com.xiaomi.taiyi.sdk.base.data;

/**
 * 错误码
 */
public final class ErrorCode {

    /**
     * Singleton instance; every constant is static, so it carries no data of its own.
     */
    public static final ErrorCode INSTANCE = new ErrorCode();

    // -1 未知异常
    public static final int UNKNOWN = -1;

    // 0 无异常
    public static final int NONE = 0;

    // 100xx 插件相关

    /**
     * 插件无法找到对应的Apk文件
     */
    public static final int ERROR_PLUGIN_APK_NOT_EXIST = 10000;

    /**
     * 插件Apk文件无法读取
     */
    public static final int ERROR_PLUGIN_APK_CANNOT_READ = 10001;

    /**
     * 插件Apk文件可写
     */
    public static final int ERROR_PLUGIN_APK_CAN_WRITE = 10002;

    /**
     * 创建插件加载器出现异常
     */
    public static final int ERROR_PLUGIN_CREATE_LOADER_FAILED = 10003;

    /**
     * 创建插件上下文出现异常
     */
    public static final int ERROR_PLUGIN_CREATE_CONTEXT_FAILED = 10004;

    /**
     * 在Apk中无法找到设定的主类
     */
    public static final int ERROR_PLUGIN_CLASS_NOT_FOUND = 10005;

    /**
     * 主类转型出现异常
     */
    public static final int ERROR_PLUGIN_CLASS_CAST_FAILED = 10006;

    /**
     * 插件Attach失败
     */
    public static final int ERROR_PLUGIN_ATTACH_FAILED = 10007;

    /**
     * 插件信息为空
     */
    public static final int ERROR_PLUGIN_INFO_EMPTY = 10008;

    /**
     * 其余异常
     */
    public static final int ERROR_PLUGIN_CREATE_FAILED_UNKNOWN = 10009;

    /**
     * 并未发现插件包
     */
    public static final int ERROR_PLUGIN_APK_NOT_FOUND = 10010;

    /**
     * 插件Create失败
     */
    public static final int ERROR_PLUGIN_ON_CREATE_FAILED = 10011;

    // 101xx 服务相关

    /**
     * 远端服务不支持
     */
    public static final int ERROR_SERVICE_NOT_SUPPORT = 10100;

    /**
     * 远端服务无效
     */
    public static final int ERROR_SERVICE_INVALID = 10101;

    /**
     * 服务不兼容
     */
    public static final int ERROR_SERVICE_INCOMPATIBLE = 10102;

    /**
     * 服务断开
     */
    public static final int ERROR_SERVICE_DISCONNECT = 10103;

    /**
     * 服务Binder已死亡
     */
    public static final int ERROR_SERVICE_BINDER_DIED = 10104;

    /**
     * 服务拒绝访问
     */
    public static final int ERROR_SERVICE_ACCESS_DENIED = 10105;

    /**
     * 应用未绑定服务
     */
    public static final int ERROR_SERVICE_APP_NOT_BIND = 10106;

    /**
     * These two continue the 101xx service range after 10106, and the authorization pair below
     * takes 10109 and 10110.
     */
    public static final int ERROR_SERVICE_BIND_FAILED = 10107;
    public static final int ERROR_CONTEXT_INVALID = 10108;

    /**
     * 10110 is the highest service code shown, so the next free 101xx value is 10111.
     */
    public static final int ERROR_AUTHORIZE_FAILED = 10109;
    public static final int ERROR_AUTHORIZE_ERROR = 10110;

    // 102xx ContentProvider 相关

    /**
     * ContentProvider 不存在
     */
    public static final int ERROR_PROVIDER_NOT_FOUND = 10200;

    /**
     * ContentProvider 返回的远端已死
     */
    public static final int ERROR_PROVIDER_DEAD = 10201;

    /**
     * ContentProvider 返回值为空
     */
    public static final int ERROR_PROVIDER_EMPTY = 10202;

    /**
     * ContentProvider 获取异常
     */
    public static final int ERROR_PROVIDER_ACQUIRE_ERROR = 10203;

    /**
     * ContentProvider 的 Authority 无效
     */
    public static final int ERROR_PROVIDER_AUTHORITY_INVALID = 10204;

    /**
     * ContentProvider 调用情况下，返回值为空的情况
     */
    public static final int ERROR_PROVIDER_CALL_EMPTY = 10205;

    /**
     * ContentProvider 调用情况下，没有响应
     */
    public static final int ERROR_PROVIDER_CALL_NO_RESPONSE = 10206;

    /**
     * ContentProvider 调用情况下，远端已死
     */
    public static final int ERROR_PROVIDER_CALL_DEAD = 10207;

    /**
     * ContentProvider 调用出错
     */
    public static final int ERROR_PROVIDER_CALL_ERROR = 10208;

    /**
     * ContentProvider 调用情况下，无方法 method
     */
    public static final int ERROR_PROVIDER_CALL_NO_METHOD = 10209;

    /**
     * ContentProvider 调用情况下，无方法 sub method
     */
    public static final int ERROR_PROVIDER_CALL_NO_SUB_METHOD = 10210;

    /**
     * ContentProvider 调用情况下，无 request
     */
    public static final int ERROR_PROVIDER_CALL_NO_REQUEST = 10211;

    /*
     * 请求CTA失败
     * */
    public static final int ERROR_REQUEST_CTA_FAILED = 10212;

    /**
     * ContentProvider 权限校验没有通过
     */
    public static final int ERROR_PROVIDER_PERMISSION_DENIED = 10213;

    // 103xx 执行相关

    /**
     * 运行在主线程上导致的异常通知
     */
    public static final int ERROR_WORK_ON_MAIN_THREAD = 10300;

    /**
     * 等待异常
     */
    public static final int ERROR_AWAIT_EXCEPTION = 10301;

    /**
     * 等待超时
     */
    public static final int ERROR_AWAIT_TIMEOUT = 10302;

    /**
     * 无本地加载器
     */
    public static final int ERROR_NO_LOCAL_LOADER = 10303;

    // 105xx 运行中异常

    /**
     * 能力尚未初始化
     */
    public static final int ERROR_ABILITY_NOT_INIT = 10500;

    /**
     * 远端执行异常
     */
    public static final int ERROR_EXECUTE_REMOTE_EXCEPTION = 10501;

    /**
     * 本地执行异常
     */
    public static final int ERROR_EXECUTE_EXCEPTION = 10502;

    /**
     * 10503 to 10507 extend the 105xx runtime range. The post codes pair a remote and a local
     * variant, as the execute codes do at 10501 and 10502.
     */
    public static final int ERROR_POST_REMOTE_EXCEPTION = 10503;
    public static final int ERROR_POST_EXCEPTION = 10504;
    public static final int ERROR_ABILITY_BIND_FAILED = 10505;
    public static final int ERROR_ABILITY_UNBIND_FAILED = 10506;
    public static final int ERROR_ABILITY_NOT_FOUND = 10507;

    // 106xx 数据配置问题

    /**
     * 未下载而不可用
     */
    public static final int ERROR_UNAVAILABLE_BY_NO_DOWNLOAD = 10601;

    /**
     * 10602 is declared before 10600, which follows below; the 106xx range is 10600 to 10602 with
     * no gaps.
     */
    public static final int ERROR_CONFIG_NOT_UPDATE = 10602;

    /**
     * 已禁用而不支持
     */
    public static final int ERROR_UNSUPPORTED_BY_DISABLED = 10600;

    // 104xx 数据处理失败

    public static final int ERROR_AI_INFO_EMPTY = 10401;

    /**
     * 未找到参数配置
     */
    public static final int ERROR_PARAM_CONFIG_NOT_FOUND = 10402;
    /**
     * 10403 to 10405 split the missing-resource-config case by the kind named: plugin, library or
     * model.
     */
    public static final int ERROR_RESOURCE_CONFIG_PLUGIN_NOT_FOUND = 10403;
    public static final int ERROR_RESOURCE_CONFIG_LIBRARY_NOT_FOUND = 10404;
    public static final int ERROR_RESOURCE_CONFIG_MODEL_NOT_FOUND = 10405;
    /**
     * 10400 is the lowest 104xx code even though it is declared after 10401 to 10405.
     */
    public static final int ERROR_PARAM_API_EMPTY = 10400;
    /**
     * Frame and shared-memory codes interleave from here. 10407 is declared in the next block, so
     * 10400 to 10424 is complete only when both blocks are read together.
     */
    public static final int ERROR_FRAME_SIZE_EMPTY = 10406;
    public static final int ERROR_SHARE_MEMORY_FD_INVALID = 10408;
    public static final int ERROR_SHARE_MEMORY_REQUEST_ALLOCATION_FAIL = 10409;
    public static final int ERROR_FRAME_WRITE_FAILED = 10410;
    public static final int ERROR_SHARE_MEMORY_CLOSED = 10411;
    public static final int ERROR_SHARE_MEMORY_CREATE_FAILED = 10412;
    public static final int ERROR_FRAME_REPEAT = 10413;

    /**
     * Together with the block above, this fills 10406 to 10422 with no gaps.
     */
    public static final int ERROR_SHARE_MEMORY_NOT_FOUND = 10407;
    public static final int ERROR_FRAME_DATA_EMPTY = 10414;
    public static final int ERROR_SHARE_MEMORY_MAP_FAILED = 10415;
    public static final int ERROR_FRAME_CAST_FAILED = 10416;
    public static final int ERROR_FRAME_WRITE_BUFFER_FAILED = 10417;
    public static final int ERROR_FRAME_WRITE_BUFFER_OVER_FLOW = 10418;
    public static final int ERROR_FRAME_WRITE_READ_ONLY_BUFFER = 10419;
    public static final int ERROR_FRAME_READ_BUFFER_UNDER_FLOW = 10420;
    public static final int ERROR_FRAME_READ_BUFFER_INDEX_OUT = 10421;
    public static final int ERROR_FRAME_READ_BUFFER_FAILED = 10422;
    /**
     * The two filter codes, 10423 and 10424, are the highest 104xx values shown.
     */
    public static final int ERROR_FILTER_EMPTY = 10423;
    public static final int ERROR_FILTER_INVALID = 10424;

    // 107xx 下载问题

    public static final int ERROR_DOWNLOAD_PAUSED_WAITING_TO_RETRY = 10700;
    /**
     * Together with 10700 above, the download codes run 10700 to 10723 with no gaps; several
     * paused and user-driven states get their own codes.
     */
    public static final int ERROR_DOWNLOAD_PAUSED_WAITING_FOR_NETWORK = 10701;
    public static final int ERROR_DOWNLOAD_PAUSED_QUEUED_FOR_WIFI = 10702;
    public static final int ERROR_DOWNLOAD_PAUSED_UNKNOWN = 10703;
    public static final int ERROR_DOWNLOAD_URL_REQUEST = 10704;
    public static final int ERROR_DOWNLOAD_UNKNOWN = 10705;
    public static final int ERROR_DOWNLOAD_FILE_ERROR = 10706;
    public static final int ERROR_DOWNLOAD_UNHANDLED_HTTP_CODE = 10707;
    public static final int ERROR_DOWNLOAD_HTTP_DATA_ERROR = 10708;
    public static final int ERROR_DOWNLOAD_TOO_MANY_REDIRECTS = 10709;
    public static final int ERROR_DOWNLOAD_INSUFFICIENT_SPACE = 10710;
    public static final int ERROR_DOWNLOAD_DEVICE_NOT_FOUND = 10711;
    public static final int ERROR_DOWNLOAD_CANNOT_RESUME = 10712;
    public static final int ERROR_DOWNLOAD_FILE_ALREADY_EXISTS = 10713;
    public static final int ERROR_DOWNLOAD_BLOCKED = 10714;
    public static final int ERROR_DOWNLOAD_PAUSED_BY_USER = 10715;
    public static final int ERROR_DOWNLOAD_CANCELED_BY_USER = 10716;
    public static final int ERROR_DOWNLOAD_SIZE_NOT_MATCH = 10717;
    public static final int ERROR_DOWNLOAD_HASH_NOT_MATCH = 10718;
    public static final int ERROR_DOWNLOAD_FILE_REMOVED = 10719;
    public static final int ERROR_DOWNLOAD_URI_INVALID = 10720;
    public static final int ERROR_DOWNLOAD_RESUME_FAILED = 10721;
    public static final int ERROR_DOWNLOAD_FILE_PARAM_NOT_MATCH = 10722;
    /**
     * 10723 is the last 107xx code, despite its name not mentioning download.
     */
    public static final int ERROR_ALREADY_UPDATED = 10723;

    // 108xx 进程相关

    /**
     * 进程崩溃
     */
    public static final int ERROR_PROCESS_CRASH = 10800;

    /**
     * 绑定时进程崩溃
     */
    public static final int ERROR_PROCESS_BIND_CRASH = 10801;

    /**
     * 解绑时进程崩溃
     */
    public static final int ERROR_PROCESS_UNBIND_CRASH = 10802;

    /**
     * 进程失败
     */
    public static final int ERROR_PROCESS_FAILED = 10803;

    /**
     * The 109xx range has no heading comment; its two codes are 10900 and 10901, both named for
     * network use the user has not allowed.
     */
    public static final int ERROR_INTERNET_NOT_ALLOW_BY_USER = 10900;

    public static final int ERROR_WLAN_AUTO_DOWNLOAD_NOT_ALLOW_BY_USER = 10901;

    /**
     * 110xx covers file work: copy 11000 to 11004, unzip 11005 to 11008, uninstall 11009 and
     * 11010, share 11011 to 11015, further unzip checks at 11016 and 11017, and resource
     * preparation at 11018.
     */
    public static final int ERROR_FILE_COPY_NOT_FOUND = 11000;

    public static final int ERROR_FILE_COPY_FAILED_UNKNOWN = 11001;

    public static final int ERROR_FILE_COPY_FAILED_BY_CHANNEL = 11002;

    public static final int ERROR_FILE_COPY_FAILED_BY_IO = 11003;

    public static final int ERROR_FILE_COPY_SPACE_NOT_ENOUGH = 11004;

    public static final int ERROR_FILE_UNZIP_FAILED_UNKNOWN = 11005;

    public static final int ERROR_FILE_UNZIP_SPACE_NOT_ENOUGH = 11006;

    public static final int ERROR_FILE_UNZIP_FAILED_BY_ZIP = 11007;

    public static final int ERROR_FILE_UNZIP_FAILED_BY_IO = 11008;

    public static final int ERROR_UNINSTALL_DELETE_NOT_SUPPORT = 11009;

    public static final int ERROR_UNINSTALL_DELETE_FAILED = 11010;

    public static final int ERROR_SHARE_FILE_NOT_FOUND = 11011;

    public static final int ERROR_SHARE_FILE_OPERATION_NOT_SUPPORT = 11012;

    public static final int ERROR_SHARE_FILE_FAILED_BY_IO = 11013;

    public static final int ERROR_SHARE_FILE_FAILED_BY_RUNTIME = 11014;

    public static final int ERROR_SHARE_FILE_FAILED_UNKNOWN = 11015;

    /**
     * The unzip size and hash codes come after the share block numerically, not beside the other
     * unzip codes, so match on exact values rather than on sub-ranges.
     */
    public static final int ERROR_FILE_UNZIP_SIZE_NOT_MATCH = 11016;

    public static final int ERROR_FILE_UNZIP_HASH_NOT_MATCH = 11017;

    public static final int ERROR_RESOURCE_PREPARE_FAILED = 11018;

    // 111xx 网络请求相关

    public static final int ERROR_WIFI_NOT_AVAILABLE = 11101;

    /**
     * 111xx connection and protocol codes continue from 11101; 11100 is declared last in this
     * block.
     */
    public static final int ERROR_CONNECT_FAILED = 11102;

    public static final int ERROR_CONNECT_TIMEOUT = 11103;

    public static final int ERROR_SOCKET_TIMEOUT = 11104;

    public static final int ERROR_UNKNOWN_HOST = 11105;

    public static final int ERROR_SSL_HANDSHAKE_FAIL = 11106;

    public static final int ERROR_INTERNET_PROTOCOL = 11107;

    public static final int ERROR_CERT_PATH_VALIDATOR = 11108;

    public static final int ERROR_UNEXPECTED_EOF = 11109;

    public static final int ERROR_NO_ADDRESS = 11110;
    /**
     * 11111 to 11113 end the network range, covering request IO and response validity or parse
     * failures.
     */
    public static final int ERROR_REQUEST_IO_EXCEPTION = 11111;
    public static final int ERROR_RESPONSE_INVALID = 11112;
    public static final int ERROR_RESPONSE_PARSE_ERROR = 11113;

    /**
     * 11100 is the lowest 111xx value despite being declared after the rest.
     */
    public static final int ERROR_INTERNET_NOT_AVAILABLE = 11100;

    // 响应错误码

    public static final int ERROR_RESPONSE_STANDARD_CODE = 10000000;

    /**
     * This and ERROR_RESPONSE_STANDARD_CODE above have eight digits, well above every five-digit
     * code, so they never overlap the ranges above.
     */
    public static final int ERROR_RESPONSE_SPECIAL_CODE = 20000000;

    /**
     * Private constructor; within the class only INSTANCE creates an object.
     */
    private ErrorCode() {
    }
}
