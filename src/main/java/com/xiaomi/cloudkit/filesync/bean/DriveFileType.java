/*
 * An empty Serializable type that TransferTaskItem carries as a file type.
 */
package com.xiaomi.cloudkit.filesync.bean;

import java.io.Serializable;

public class DriveFileType implements Serializable {}
