package com.xiaomi.cloudkit.filesync.stat;

/**
 * 操作异常上报
 */
public class SyncTaskExceptionStat {

}
