/*
 * Holds a fixed, ordered table that pairs a key string with the plurals resource for its dirty
 * count.
 */
package com.miui.cloudservice.util;

import android.util.Pair;

import com.miui.cloudservice.R;

import java.util.ArrayList;
import java.util.List;

public class BrivaTorTextHelper {
    /**
     * An ArrayList of pairs rather than a map, so an entry is found by scanning and comparing
     * first with a key. The order is the one added below, and each key appears once. The second
     * element of each pair is a plurals id, so the wording is chosen by a count.
     */
    public static final List<Pair<String, Integer>> sAuthorityDirtyMsgResList = new ArrayList();

    static {
        sAuthorityDirtyMsgResList.add(new Pair("com.android.contacts", Integer.valueOf(R.plurals.dirty_contacts_count)));
        sAuthorityDirtyMsgResList.add(new Pair("sms", Integer.valueOf(R.plurals.dirty_mms_count)));
        sAuthorityDirtyMsgResList.add(new Pair("com.miui.gallery.cloud.provider", Integer.valueOf(R.plurals.dirty_image_count)));
        sAuthorityDirtyMsgResList.add(new Pair("call_log", Integer.valueOf(R.plurals.dirty_callog_count)));
        sAuthorityDirtyMsgResList.add(new Pair("notes", Integer.valueOf(R.plurals.dirty_note_count)));
        sAuthorityDirtyMsgResList.add(new Pair("wifi", Integer.valueOf(R.plurals.dirty_wlan_count)));
        sAuthorityDirtyMsgResList.add(new Pair("records", Integer.valueOf(R.plurals.dirty_recorder_count)));
        sAuthorityDirtyMsgResList.add(new Pair("com.miui.browser", Integer.valueOf(R.plurals.dirty_browser_count)));
        sAuthorityDirtyMsgResList.add(new Pair("com.miui.player", Integer.valueOf(R.plurals.dirty_music_count)));
        sAuthorityDirtyMsgResList.add(new Pair("com.android.calendar", Integer.valueOf(R.plurals.dirty_calendar_count)));
        sAuthorityDirtyMsgResList.add(new Pair("antispam", Integer.valueOf(R.plurals.dirty_blocklist_count)));
        sAuthorityDirtyMsgResList.add(new Pair("personal_assistant", Integer.valueOf(R.plurals.dirty_personalAssistant_count)));
        sAuthorityDirtyMsgResList.add(new Pair("miui.phrase", Integer.valueOf(R.plurals.dirty_phrase_count)));
    }
}
