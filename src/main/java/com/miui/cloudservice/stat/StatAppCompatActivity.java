/*
 * Activity base that forwards lifecycle points to StatDispatcher with getPageName and the
 * needRecordStats flag. Create and new-intent record the source intent, resume starts the page,
 * and pause ends it.
 */
package com.miui.cloudservice.stat;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.miui.cloudservice.theme.CommonThemeActivity;

/**
 * 记录页面统计的Activity基类
 */
public abstract class StatAppCompatActivity extends CommonThemeActivity implements View.OnClickListener, StatTrackable {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate and passes the launching intent, so the page's entry source is
        // recorded.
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
    public abstract String getPageName();

    /**
     * Defaults to false, so a subclass records nothing until it overrides this to return true.
     */
    public boolean needRecordStats() {
        return false;
    }

    @Override
    public void onClick(View v) {

    }
}
