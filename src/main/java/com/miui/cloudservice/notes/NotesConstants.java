/*
 * Provides the note service base URL taken from CloudManager.
 */
package com.miui.cloudservice.notes;

import miui.net.CloudManager;

public interface NotesConstants {
    final static String URL_BASE = CloudManager.URL_NOTE_BASE;
}
