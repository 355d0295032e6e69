// Stand-in for the maker's intent actions.
package miui.cloud.content;

/**
 * Each action is a fixed string returned by a getter.
 */
public class MiuiIntent {

    public static String get_ACTION_ENABLE_FIND_DEVICE_COMPLETED() {
        return "com.xiaomi.action.ENABLE_FIND_DEVICE_COMPLETED";
    }

    public static String get_ACTION_BRIVATOR_SIM_STATE_CHANGED() {
        return "com.xiaomi.action.BRIVATOR_SIM_STATE_CHANGED";
    }

    public static String get_ACTION_GARBAGE_CLEANUP() {
        return "miui.intent.action.GARBAGE_CLEANUP";
    }
}
