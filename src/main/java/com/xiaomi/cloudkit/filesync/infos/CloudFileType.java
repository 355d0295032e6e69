/*
 * Holds the string value that marks a cloud entry as a folder.
 */
package com.xiaomi.cloudkit.filesync.infos;

public class CloudFileType {
    public static final String FOLDER = "folder";
}
