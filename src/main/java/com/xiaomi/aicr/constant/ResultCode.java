/*
 * Enumerates result codes for callers, each pairing a numeric code with an English message. Codes
 * are looked up by a linear scan over values().
 */
package com.xiaomi.aicr.constant;

public enum ResultCode {
    /**
     * 0 means success. Failures are negative and grouped by thousands: -1xxx, -2xxx, -3xxx and
     * -4xxx.
     */
    RESULT_OK(0, "success"),

    RESULT_SERVICE_CONNECT_FAILED(-1001, "connect service failed, please retry"),
    RESULT_UNKNOWN_ERROR(-1002, "unknown error, please retry"),

    RESULT_NOT_SUPPORT_DOMAIN(-2001, "server donnot support the domain type"),
    RESULT_NOT_SUPPORT_CAPABILITY(-2002, "service donnot support the capability type"),
    RESULT_SERVER_NO_PERMISSION(-2003, "service don't have permmison to use the capability"),

    RESULT_CLIENT_NO_PERMISSION(-4001, "client don't have permission to use the capability"),
    RESULT_CLIENT_ERROR_PARAMS(-4002, "input parameters has error"),

    RESULT_SWITCH_NOT_OPEN(-3001,"cognition switch in settings is closed");

    private int code;
    private String msg;

    ResultCode(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    /**
     * Linear search over all constants. The Integer argument is unboxed for the comparison, so
     * null throws NullPointerException, and an unlisted code returns null.
     */
    public static ResultCode getByCode(Integer code) {

        for (ResultCode e : ResultCode.values()) {
            if (e.getCode() == code) {
                return e;
            }
        }
        return null;
    }

    /**
     * Checks for null before calling getByCode to avoid that unboxing. For example, -2002 gives
     * the capability message, an unknown 7 gives the literal string "null", and a null input gives
     * null.
     */
    public static String getMsgByCode(Integer code) {
        if (code == null) {
            return null;
        } else {
            ResultCode e = getByCode(code);
            if (e == null) {
                return "null";
            } else {
                return e.getMsg();
            }
        }
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
