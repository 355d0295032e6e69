/*
 * Hybrid-activity base that sends entry source on create and new intent, page start on resume and
 * page end on pause to StatBasePagesHelper under getActivityName, calling super first in each
 * hook.
 */
package com.miui.cloudservice.stat;

import android.content.Intent;
import android.os.Bundle;

import miuix.hybrid.HybridActivity;

/**
 * <p>
 * 作用：统计页面打开时的统计数据和统计页面的生命周期
 */
public abstract class StatBaseHybridActivity extends HybridActivity implements IStatStrategy {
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

    protected abstract String getActivityName();

    /**
     * Defaults to true; override it to return false to keep a page out of statistics.
     */
    public boolean needRecordStats() {
        return true;
    }
}
