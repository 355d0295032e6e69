/*
 * Activity base on HybridThemeActivity that reports create, new-intent, resume and pause to
 * StatDispatcher under getPageName, with recording on by default.
 */
package com.miui.cloudservice.stat;

import android.content.Intent;
import android.os.Bundle;

import com.miui.cloudservice.theme.HybridThemeActivity;

public abstract class StatPlainActivity extends HybridThemeActivity implements StatTrackable {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The launching intent is passed after super.onCreate so the entry source is recorded;
        // onNewIntent does the same for later intents.
        StatDispatcher.recordOnCreate(needRecordStats(), getPageName(), getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        StatDispatcher.recordOnNewIntent(needRecordStats(), getPageName(), intent, this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatDispatcher.recordOnPause(needRecordStats(), getPageName());
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatDispatcher.recordOnResume(needRecordStats(), getPageName(), this);
    }

    /**
     * 子类必须重写此方法，返回当前页面的 统计名称
     * 避免统计名称重复
     *
     * @return 当前页面的 统计名称
     */
    protected abstract String getPageName();

    /**
     * Defaults to true; overriding it to return false stops all four recordings.
     */
    public boolean needRecordStats() {
        return true;
    }
}
