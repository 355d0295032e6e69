package com.xiaomi.cloudkit.filesync.session.params;

import android.content.Context;

import org.json.JSONObject;

/**
 * Session 参数的基类
 */
public abstract class SessionParams {

    // Session 扩展参数的处理类
    private SessionExtrasHandler extrasHandler;

    /**
     * 设置 Session 扩展参数的处理类
     */
    public void setExtrasHandler(SessionExtrasHandler handler) {
        // Passing null clears the handler; nothing shown checks it before use.
        this.extrasHandler = handler;
    }

    /**
     * 启动执行器
     *
     * @param context Context 实例
     */
    public abstract void startExecEnvironment(Context context);

    /**
     * 获取 JSONObject
     *
     * @return the JSONObject
     */
    public abstract JSONObject toJsonObject();

}
