/*
 * Preference-activity base that reports its lifecycle to StatBasePagesHelper under
 * getActivityName. It records the entry source on create and new intent, page start on resume and
 * page end on pause, after super in each hook.
 */
package com.miui.cloudservice.stat;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import miui.preference.PreferenceActivity;

/**
 * <p>
 * 作用：统计页面打开时的统计数据和统计页面的生命周期
 */
public abstract class StatBasePreferenceActivity extends PreferenceActivity implements View.OnClickListener, IStatStrategy {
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
     * Defaults to true here; subclasses return false to opt a page out of recording.
     */
    public boolean needRecordStats() {
        return true;
    }

    @Override
    public void onClick(View v) {

    }
}
