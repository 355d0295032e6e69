/*
 * Holds small static helpers for the notes sync: URL building, number formatting, a "synced
 * before" flag stored in the default shared preferences, and extraction of media file ids from
 * note text.
 */
package com.miui.cloudservice.notes;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NotesUtils {
    /**
     * Matches a whole line made of "☺ " followed by text with no line break; MULTILINE lets ^ and
     * $ match at each line.
     */
    private final static Pattern PATTERN_ANCIENT_IMAGE = Pattern.compile("^☺ ([^\r\n]+)$", Pattern.MULTILINE);
    private final static Pattern PATTERN_INTERNAL_MEDIA = Pattern.compile("fileid=\"([^\"]+?)\"");
    /**
     * Zero becomes an empty string, so 0 gives "" and 42 gives "42".
     */
    public static String formatLong(long value) {
        return value == 0 ? "" : Long.toString(value);
    }

    public static String concatUrl(String path, Object... args) {
        return NotesConstants.URL_BASE + formatUrl(path, args);
    }

    public static String formatUrl(String path, Object... args) {
        // Locale.US keeps digits and separators the same whatever the device locale is.
        return String.format(Locale.US, path, args);
    }

    public static boolean getSyncedBefore(Context context) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPref.getBoolean("com.miui.cloudservice.notes.pref_synced_before", false);
    }

    public static void setSyncedBefore(Context context, boolean synced) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        // apply() writes in the background, so a read right after still sees the new value through
        // the same SharedPreferences.
        sharedPref.edit().putBoolean("com.miui.cloudservice.notes.pref_synced_before", synced).apply();
    }
    
    /**
     * Old-style lines are first rewritten to img tags so that one pattern finds both forms. For
     * example, "☺ abc" becomes <img fileid="abc" />, and then "abc" is collected. Ids come back in
     * text order, and duplicates are kept.
     */
    public static List<String> retrieveMedias(String content) {
        content = PATTERN_ANCIENT_IMAGE.matcher(content).replaceAll("<img fileid=\"$1\" />");
        Matcher m = PATTERN_INTERNAL_MEDIA.matcher(content);
        List<String> medias = new ArrayList<>();
        while (m.find()) {
            medias.add(m.group(1));
        }
        return medias;
    }
}
