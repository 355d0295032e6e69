/*
 * True only when the default locale is exactly zh_CN, so zh_TW or bare zh give false.
 */
package com.miui.cloudservice.util;

import java.util.Locale;

public class ChinaLocaleUtil {
    public static boolean isChinaLocale() {
        return Locale.CHINA.equals(Locale.getDefault());
    }
}
