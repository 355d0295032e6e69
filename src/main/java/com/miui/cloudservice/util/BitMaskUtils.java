/*
 * Bit-flag helpers over an eight-entry table of single-bit steps, 1 through 128.
 */
package com.miui.cloudservice.util;

public class BitMaskUtils {
    private static int[] STEP_BITS = new int[]{1, 2, 4, 8, 16, 32, 64, 128};

    // Returns the combined bits of all steps that come after the given step.
    public static int getBitsAfterStep(int step) {
        boolean found = false;
        int bits = 0;
        // Example: step 8 sets found at the fourth entry, then ORs 16, 32, 64 and 128 to give 240;
        // step 128 gives 0, and a value not in the table, such as 3 or 6, throws.
        for (int item : STEP_BITS) {
            if (found) {
                bits |= item;
            } else if (step == item) {
                found = true;
            } else {
                found = false;
            }
        }

        if (!found) {
            throw new IllegalArgumentException("step " + step + " not found");
        }
        return bits;
    }

    public static boolean hasFlag(int source, int flag) {
        return (source & flag) != 0;
    }
}
