/*
 * Fragment base that captures its host activity on attach and reports create, resume and pause to
 * StatDispatcher under getStatPageName. Create uses the host's launching intent.
 */
package com.miui.cloudservice.stat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import miuix.appcompat.app.AppCompatActivity;

public abstract class StatFragment extends Fragment implements View.OnClickListener, StatTrackable {

    public AppCompatActivity hostActivity;
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws if the host activity is not of type AppCompatActivity.
        this.hostActivity = (AppCompatActivity) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Relies on onAttach running before onCreate in the fragment lifecycle, so hostActivity is
        // already set here.
        StatDispatcher.recordOnCreate(needRecordStats(), getStatPageName(), hostActivity.getIntent(), hostActivity);
    }

    @Override
    public void onPause() {
        super.onPause();
        StatDispatcher.recordOnPause(needRecordStats(), getStatPageName());
    }

    @Override
    public void onResume() {
        super.onResume();
        StatDispatcher.recordOnResume(needRecordStats(), getStatPageName(), hostActivity);
    }

    protected abstract String getStatPageName();

    @Override
    public void onClick(View v) {

    }

    // 记录新Intent的统计
    public void dispatchIntentStat(Intent intent) {
        // Fragments get no onNewIntent callback, so the host must call this with its new intent to
        // have it recorded.
        StatDispatcher.recordOnNewIntent(needRecordStats(), getStatPageName(), intent, hostActivity);
    }

    /**
     * Defaults to true, unlike StatAppCompatActivity.
     */
    public boolean needRecordStats() {
        return true;
    }


}
