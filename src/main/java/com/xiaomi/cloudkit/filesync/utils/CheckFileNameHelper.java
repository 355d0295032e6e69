/*
 * Validates file names against FAT32-style rules before upload. validateFilename runs the cheap
 * checks first (empty, surrounding whitespace, length, dots only) and ends with a per-character
 * scan through isStringAllFat32Chars, which reads the ASCII whitelist that the static initializer
 * fills once. Every rejection throws UploadCheckParamException with the same illegal-character
 * error code, so callers can tell the causes apart only by the message.
 */
package com.xiaomi.cloudkit.filesync.utils;

import android.text.TextUtils;

import com.xiaomi.cloudkit.filesync.server.protocol.CheckResponse;
import com.xiaomi.cloudkit.filesync.task.exception.UploadCheckParamException;

public class CheckFileNameHelper {

    /**
     * Compared with String.length(), so the limit counts UTF-16 units: 160 passes and 161 fails.
     */
    public static final int MAX_FAT32_NAME_LENGTH = 160;

    /**
     * Indexed by ASCII code; entries left false, which include '/', '\\', ':', '*', '?', '"', '<',
     * '>', '|' and the control characters, mark forbidden characters.
     */
    private static boolean[] allowedChars = new boolean[128];

    // ASCII 字符中允许出现在 FAT32 文件名中的字符
    static {
        for (char ch = '0'; ch <= '9'; ch++) {
            allowedChars[ch] = true;
        }
        for (char ch = 'A'; ch <= 'Z'; ch++) {
            allowedChars[ch] = true;
        }
        for (char ch = 'a'; ch <= 'z'; ch++) {
            allowedChars[ch] = true;
        }
        allowedChars['$'] = true;
        allowedChars['%'] = true;
        allowedChars['\''] = true;
        allowedChars['-'] = true;
        allowedChars['_'] = true;
        allowedChars['@'] = true;
        allowedChars['~'] = true;
        allowedChars['`'] = true;
        allowedChars['!'] = true;
        allowedChars['('] = true;
        allowedChars[')'] = true;
        allowedChars['{'] = true;
        allowedChars['}'] = true;
        allowedChars['^'] = true;
        allowedChars['#'] = true;
        allowedChars['&'] = true;
        allowedChars['.'] = true;
        allowedChars['+'] = true;
        allowedChars[','] = true;
        allowedChars[';'] = true;
        allowedChars['='] = true;
        allowedChars['['] = true;
        allowedChars[']'] = true;
        allowedChars[' '] = true;
    }

    /**
     * Characters at code 128 or above are never rejected, so a name made of non-ASCII letters
     * passes, while "a:b" fails on the colon.
     */
    public static boolean isStringAllFat32Chars(String test) {
        ArgumentCheckUtils.checkNotEmpty(test);
        for (char ch : test.toCharArray()) {
            // index outside array bound ('test' contains character higher than 128)
            if (ch < allowedChars.length && !allowedChars[ch]) {
                return false;
            }
        }
        return true;
    }

    public static void validateFilename(String name) throws UploadCheckParamException {
        if (TextUtils.isEmpty(name)) {
            throw new UploadCheckParamException(CheckResponse.ERROR_CODE_ILLEGAL_CHAR, "empty name");
        }
        // filename with leading/trailing spaces is not allowed.
        if (!name.equals(name.trim())) {
            String errorMsg = "name with leading/trailing spaces: '" + name + "'";
            throw new UploadCheckParamException(CheckResponse.ERROR_CODE_ILLEGAL_CHAR, errorMsg);
        }
        if (name.length() > MAX_FAT32_NAME_LENGTH) {
            String errorMsg = "long name: " + name;
            throw new UploadCheckParamException(CheckResponse.ERROR_CODE_ILLEGAL_CHAR, errorMsg);
        }
        // Catches names made only of dots, such as "." and "..". An empty string never reaches
        // this check because the first one throws.
        if (name.matches("^\\.*$")) {
            String errorMsg = "invalid name: " + name;
            throw new UploadCheckParamException(CheckResponse.ERROR_CODE_ILLEGAL_CHAR, errorMsg);
        }
        if (!isStringAllFat32Chars(name)) {
            String errorMsg = "invalid name: " + name;
            throw new UploadCheckParamException(CheckResponse.ERROR_CODE_ILLEGAL_CHAR, errorMsg);
        }
    }
}
