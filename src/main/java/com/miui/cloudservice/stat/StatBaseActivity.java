/*
 * Base activity that reports its page lifecycle to StatBasePagesHelper under the name from
 * getActivityName. It records the entry source on create and on new intent, page start on resume
 * and page end on pause, and calls super first in each hook.
 */
package com.miui.cloudservice.stat;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import miui.app.Activity;

/**
 * <p>
 * 作用：统计页面打开时的统计数据和统计页面的生命周期
 */
public abstract class StatBaseActivity extends miui.app.Activity implements View.OnClickListener, IStatStrategy {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatBasePagesHelper.onPageCreate(needRecordStats(), getActivityName(), getIntent(), this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatBasePagesHelper.onPageResume(needRecordStats(), getActivityName(), this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatBasePagesHelper.onPagePause(needRecordStats(), getActivityName());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        StatBasePagesHelper.onPageNewIntent(needRecordStats(), getActivityName(), intent, this);
    }

    public abstract String getActivityName();

    /**
     * Defaults to false, unlike the other page bases, so a subclass records nothing unless it
     * overrides this to return true.
     */
    public boolean needRecordStats() {
        return false;
    }

    @Override
    public void onClick(View v) {

    }
}
