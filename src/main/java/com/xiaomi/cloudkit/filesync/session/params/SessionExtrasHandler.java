package com.xiaomi.cloudkit.filesync.session.params;

import android.content.Context;

/**
 * 处理同步 Session 参数事件的回调接口，实现方可在此地进行参数配置
 */
public interface SessionExtrasHandler {

    /**
     * 获取 Boolean 变量值
     *
     * @param key 键
     * @param defValue 默认值
     * @return 变量的值
     */
    boolean getBooleanExtra(Context context, String key, boolean defValue);

    /**
     * 获取 Integer 变量值
     *
     * @param key 键
     * @param defValue 默认值
     * @return 变量的值
     */
    int getIntExtra(Context context, String key, int defValue);

    /**
     * 获取 String 变量值
     *
     * @param key 键
     * @param defValue 默认值
     * @return 变量的值
     */
    String getStringExtra(Context context, String key, String defValue);

}
