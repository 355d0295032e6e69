/*
 * Manual-sync state for a pause with a resume count fixed at construction. The summary is a plural
 * string built from that count, and the button offers resume on the risk background.
 */
package com.miui.cloudservice.ui.manualsync;

import android.content.Context;

import com.miui.cloudservice.R;

public class PausingStateUI extends AbsManualSyncStateUI {
    /**
     * This field is set only by the constructor and is not part of equals, which compares classes
     * only.
     */
    private int mResumeTime;

    public PausingStateUI(int resumeTime) {
        mResumeTime = resumeTime;
    }

    @Override
    protected AnimState getAnimState() {
        return AnimState.ERROR;
    }

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.brivator_manual_pausing);
    }

    @Override
    public String getSummary(Context context) {
        return context.getResources().getQuantityString(R.plurals.brivator_manual_pause_and_resume,
                mResumeTime, mResumeTime);
    }

    @Override
    public String getButtonText(Context context) {
        return context.getString(R.string.brivator_manual_sync_resume);
    }

    @Override
    public int getBtnBackgroundResId() {
        return R.drawable.bg_manual_btn_risk;
    }
}
