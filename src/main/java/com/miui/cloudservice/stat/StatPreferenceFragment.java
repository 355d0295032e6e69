/*
 * PreferenceFragment base that keeps its host activity and reports create, resume and pause to
 * StatDispatcher under getStatPageName. It also offers helpers that attach an intent or a click
 * listener to a preference, and these helpers ignore keys that are not found.
 */
package com.miui.cloudservice.stat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.preference.Preference;

import miuix.appcompat.app.AppCompatActivity;
import miuix.preference.PreferenceFragment;

/**
 * 记录页面统计的PreferenceFragment基类
 */
public abstract class StatPreferenceFragment extends PreferenceFragment implements View.OnClickListener, StatTrackable {
    /**
     * Set in onAttach; the cast throws if the host is not of type AppCompatActivity.
     */
    public AppCompatActivity hostActivity;



    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.hostActivity = (AppCompatActivity) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // hostActivity was set in onAttach, which the fragment lifecycle runs before onCreate.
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

    /**
     * Only sets the intent on the preference; the preference library launches it on click when no
     * click listener consumes the click. A key that is not found leaves nothing changed.
     */
    protected void startPreferenceIntent(String preferenceKey, Intent intent) {
        Preference preference = findPreference(preferenceKey);
        if (preference != null) {
            preference.setIntent(intent);
        }
    }

    /**
     * A key that is not found in the hierarchy is ignored without error.
     */
    protected void setPreferenceListener(String preferenceKey, Preference.OnPreferenceClickListener listener) {
        Preference preference = findPreference(preferenceKey);
        if (preference != null) {
            preference.setOnPreferenceClickListener(listener);
        }
    }

    /**
     * Same as the key variant, for a preference that was already looked up; null is ignored.
     */
    protected void setPreferenceListener(Preference preference, Preference.OnPreferenceClickListener listener) {
        if (preference != null) {
            preference.setOnPreferenceClickListener(listener);
        }
    }

    // 记录新Intent的统计
    public void dispatchIntentStat(Intent intent) {
        // Called by the host with a new intent, since fragments get no onNewIntent of their own.
        StatDispatcher.recordOnNewIntent(needRecordStats(), getStatPageName(), intent, hostActivity);
    }

    public boolean needRecordStats() {
        return true;
    }

    protected abstract String getStatPageName();

    @Override
    public void onClick(View v) {

    }

}
