/*
 * Reads and sets a force-split bit in an Intent's extended flags through reflection, and
 * separately marks intents with a boolean extra that exempts them from that flag.
 * copyForceSplitFlag reads bit 0x10 through getMiuiFlags and, when set, adds the same value 16 to
 * the target through addMiuiFlags. A reflection failure is logged and then acts as flags 0 or as a
 * no-op, so copying then does nothing.
 */
package com.miui.cloudservice.util;

import android.content.Intent;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import miui.cloud.common.XLogger;

public class IntentUtils {
    /**
     * copy the force split flag from source intent to target intent
     */
    public static void copyForceSplitFlag(Intent source, Intent target) {
        // Nothing is cleared on target; without the bit on source, target keeps whatever flags it
        // already had.
        if (hasForceSplitFlag(source)) {
            addForceSplitFlag(target);
        }
    }

    /**
     * 在intent上携带豁免添加强制分屏标记的额外字段
     */
    public static void markForceSplit(Intent intent) {
        // Sets only the exemption extra, not the 0x10 bit; hasForceSplitFlagExtra reads it back.
        intent.putExtra("exempt_add_force_split_flag", true);
    }

    /**
     * On tablets and multi-display devices, marks an intent that opens a full page so it is not
     * forced into split screen.
     */
    public static void prepareIntent(Intent intent) {
        if (DisplayUtils.isTabletOrMultiDisplay()) {
            markForceSplit(intent);
        }
    }

    public static boolean hasForceSplitFlagExtra(Intent intent) {
        // Absent extra reads as false, so unmarked intents are not exempt.
        return intent.getBooleanExtra("exempt_add_force_split_flag", false);
    }

    @SuppressWarnings("WeakerAccess")
    public static boolean hasForceSplitFlag(Intent intent) {
        // 0x10 equals the 16 written by addForceSplitFlag; a failed read yields 0, so this returns
        // false.
        return (readMiuiFlags(intent) & 0x10) != 0;
    }

    private static int readMiuiFlags(Intent intent) {
        Class<? extends Intent> clazz = intent.getClass();

        try {
            // getMethod finds public methods on the runtime class, inherited ones included, and
            // throws NoSuchMethodException when there is none.
            Method m = clazz.getMethod("getMiuiFlags");
            return (int) m.invoke(intent);
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            XLogger.loge("SplitUtils", "reflect getMiuiFlags error: " + e);
        }
        return 0;
    }

    public static void addForceSplitFlag(Intent intent) {
        addMiuiFlags(intent, 16);
    }

    private static void addMiuiFlags(Intent intent, int miuiFlags) {
        Class<? extends Intent> clazz = intent.getClass();

        try {
            Method m = clazz.getMethod("addMiuiFlags", int.class);
            m.invoke(intent, miuiFlags);
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            // Failure is only logged, so callers cannot tell the flag was not added.
            XLogger.loge("SplitUtils", "reflect addMiuiFlag error: " + e);
        }
    }
}
