/*
 * Base for provision pages that reports lifecycle events to StatDispatcher under the name each
 * subclass supplies. It also lets subclasses route back and next navigation through
 * ProvisionAnimHelper. handleGoBack or handleGoNext stores a Runnable when an animation starts,
 * and the matching onBackRequested or onNextRequested later runs it and clears it. The activity
 * captured in onAttach is used by onCreate and onResume, so attachment must come before those.
 */
package com.miui.cloudservice.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.miui.cloudservice.stat.StatDispatcher;
import com.miui.cloudservice.stat.StatTrackable;

public abstract class CloudServiceProvisionBaseFragment extends miuix.provision.ProvisionFragment implements View.OnClickListener, StatTrackable {
    protected Activity activity;
    /**
     * Pending navigation actions: each stays null until an animation defers it, and is cleared
     * after it runs once.
     */
    private Runnable goBackAction;
    private Runnable goNextAction;

    public boolean isStatEnabled() {
        return true;
    }

    protected abstract String getPageName();

    public void onClick(View view) {
    }

    private void setGoBackAction(Runnable runnable) {
        this.goBackAction = runnable;
    }

    private void setGoNextAction(Runnable runnable) {
        this.goNextAction = runnable;
    }

    /**
     * Returns the local back button if it is VISIBLE, otherwise the global one, even if that one
     * is hidden too.
     */
    private View getPrimaryButton() {
        return this.backButton.getVisibility() == View.VISIBLE ? this.backButton : this.globalBackButton;
    }

    private View getSecondaryButton() {
        return this.nextButton.getVisibility() == View.VISIBLE ? this.nextButton : this.globalNextButton;
    }

    protected void setPrimaryClickListener(View.OnClickListener onClickListener) {
        // bindButtons runs before the listener is set, so getPrimaryButton checks visibility only
        // after the pair has been bound.
        miuix.provision.ProvisionUtils.bindButtons(this.backButton, this.globalBackButton);
        getPrimaryButton().setOnClickListener(onClickListener);
    }

    protected void setSecondaryClickListener(View.OnClickListener onClickListener) {
        miuix.provision.ProvisionUtils.bindButtons(this.nextButton, this.globalNextButton);
        getSecondaryButton().setOnClickListener(onClickListener);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The intent comes from the activity stored in onAttach; isStatEnabled is true unless a
        // subclass overrides it.
        StatDispatcher.recordOnCreate(isStatEnabled(), getPageName(), this.activity.getIntent(), this.activity);
    }

    @Override
    public void onPause() {
        super.onPause();
        StatDispatcher.recordOnPause(isStatEnabled(), getPageName());
    }

    @Override
    public void onResume() {
        super.onResume();
        StatDispatcher.recordOnResume(isStatEnabled(), getPageName(), this.activity);
    }

    protected boolean handleGoBack(Runnable runnable) {
        // This returns false when no animation helper exists or when it does not defer, and the
        // caller should then act at once. On true, the runnable is stored and run later from onBackRequested().
        miuix.provision.ProvisionAnimHelper animHelper = this.animHelper;
        if (animHelper == null) {
            return false;
        }
        // The content height is passed to the helper on every call before the animation starts, so
        // it matches the current layout.
        animHelper.setContentHeight(getContentHeight());
        if (!this.animHelper.startBackAnim()) {
            return false;
        }
        setGoBackAction(runnable);
        miui.cloud.common.XLogger.logd("CloudServiceProvisionBaseFragment", "delay perform goBackAction");
        return true;
    }

    protected boolean handleGoNext(Runnable runnable) {
        // Same contract as handleGoBack: on true, the runnable is stored and run later from onNextRequested().
        miuix.provision.ProvisionAnimHelper animHelper = this.animHelper;
        if (animHelper == null) {
            return false;
        }
        animHelper.setContentHeight(getContentHeight());
        if (!this.animHelper.startNextAnim(0)) {
            return false;
        }
        setGoNextAction(runnable);
        miui.cloud.common.XLogger.logd("CloudServiceProvisionBaseFragment", "delay perform goNextAction");
        return true;
    }

    @Override
    public void onBackRequested() {
        Runnable runnable = this.goBackAction;
        // With no stored action a request does nothing, and the field is cleared only after run()
        // returns.
        if (runnable != null) {
            runnable.run();
            this.goBackAction = null;
        }
    }

    @Override
    public void onNextRequested() {
        Runnable runnable = this.goNextAction;
        if (runnable != null) {
            runnable.run();
            this.goNextAction = null;
        }
    }
}
