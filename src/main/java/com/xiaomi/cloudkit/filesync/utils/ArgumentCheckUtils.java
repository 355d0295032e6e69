package com.xiaomi.cloudkit.filesync.utils;

public class ArgumentCheckUtils {

    /**
     * Ensures that an argument is not an empty String.
     *
     * @param arg          argument to validate.
     * @param errorMessage the exception message to use if the assertion fails.
     * @throws IllegalArgumentException if the assertion fails.
     */
    public static void checkNotEmpty(final String arg, final String errorMessage) {
        // Null and zero-length both fail; a string of only spaces passes.
        if (arg == null || arg.length() == 0) {
            throw new IllegalArgumentException(errorMessage);
        }
    }

    /**
     * Ensures that an argument is not an empty String.
     *
     * @param arg argument to validate.
     * @throws IllegalArgumentException if the assertion fails.
     */
    public static void checkNotEmpty(String arg) {
        checkNotEmpty(arg, "The validated string is empty");
    }

    /**
     * Ensures that an argument is not null.
     *
     * @param arg          argument to validate.
     * @param errorMessage the exception message to use if the assertion fails.
     * @throws IllegalArgumentException if the assertion fails.
     */
    public static void checkNotNull(Object arg, String errorMessage) {
        if (arg == null) {
            throw new IllegalArgumentException(errorMessage);
        }
    }
}
