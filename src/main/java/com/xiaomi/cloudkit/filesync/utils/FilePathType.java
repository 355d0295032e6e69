package com.xiaomi.cloudkit.filesync.utils;

/**
 * Where a file lives, which decides how it is accessed.
 */
public enum FilePathType {
    // 应用的内部数据文件
    INTERNAL,
    // 扩展存储空间，一般为存储卡 SD 卡
    EXTERNAL,
    // 公共目录
    PUBLIC
}
