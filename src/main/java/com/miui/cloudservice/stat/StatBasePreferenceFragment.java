/*
 * Preference-fragment base that reports page lifecycle to StatBasePagesHelper under
 * getFragmentName. The host activity stored in onAttach supplies the intent, the referrer and the
 * page-start context, which relies on the framework attaching before onCreate runs.
 */
package com.miui.cloudservice.stat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.view.View;

/**
 * <p>
 * 作用：统计页面打开时的统计数据和统计页面的生命周期
 * <p>
 * 原理：依赖 Activity 中的信息
 */
abstract public class StatBasePreferenceFragment extends PreferenceFragment implements View.OnClickListener, IStatStrategy {

    protected Activity mActivity;

    // 获取 Fragment 依赖的 Activity 对象
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 注意 需要使用 Activity 的 Intent
        StatBasePagesHelper.onPageCreate(needRecordStats(), getFragmentName(), mActivity.getIntent(), mActivity);
    }

    @Override
    public void onResume() {
        super.onResume();
        StatBasePagesHelper.onPageResume(needRecordStats(), getFragmentName(), mActivity);
    }

    @Override
    public void onPause() {
        super.onPause();
        StatBasePagesHelper.onPagePause(needRecordStats(), getFragmentName());
    }

    /**
     * Not called by the framework and not an override, so new-intent sources are recorded only if
     * the host activity passes its intent here.
     */
    public void onNewIntent(Intent intent) {
        StatBasePagesHelper.onPageNewIntent(needRecordStats(), getFragmentName(), intent, mActivity);
    }

    protected abstract String getFragmentName();

    public boolean needRecordStats() {
        return true;
    }

    @Override
    public void onClick(View v) {

    }
}
