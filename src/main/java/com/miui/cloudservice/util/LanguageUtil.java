/*
 * Reports a foreign language when the default language is not zh; true ^ x is the same as !x.
 */
package com.miui.cloudservice.util;

import java.util.Locale;

public class LanguageUtil {
    public static boolean isForeignLanguage() {
        return true ^ Locale.CHINA.getLanguage().equals(Locale.getDefault().getLanguage());
    }
}
