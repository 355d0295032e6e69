/*
 * Wraps a MiuiLockPatternView so that a drawn pattern becomes a credential for the shared input
 * listener. When the pattern view reports a finished pattern, input on it is disabled and a
 * PatternCredential is built. Below API 30 that credential is converted to a PasswordCredential,
 * kept as pendingCredential and then delivered, and submitInput sends that stored value again.
 * onTouchEvent forwards touches that reach this container into the pattern view, shifted into its
 * coordinates, while dispatchTouchEvent keeps ancestors from taking over move gestures.
 */
package com.miui.micloudlockscreen.ui.gesture;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;

import com.miui.micloudlockscreen.LayoutIds;
import com.miui.micloudlockscreen.ViewIds;
import com.miui.micloudlockscreen.ui.AuthInputBaseView;

import f3.PasswordCredential;
import f3.PatternCredential;
import f3.PatternResult;

import java.util.List;

public class GestureDrawingView extends AuthInputBaseView {
    private AuthInputListener inputListener;
    private long lastTouchTime;
    private MiuiLockPatternView patternView;
    /**
     * The last credential built from a detected pattern. It is null until the first pattern
     * completes.
     */
    private PatternResult pendingCredential;
    /**
     * A scratch rectangle reused for every touch offset, so onTouchEvent allocates nothing per
     * event.
     */
    private final Rect tmpRect;
    private final Runnable hideRunnable;

    public GestureDrawingView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, -1);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(LayoutIds.gestureDrawingView, this, true);
        this.patternView = (MiuiLockPatternView) findViewById(ViewIds.lockPatternView);
        this.patternView.setOnPatternListener(new MiuiLockPatternView.OnPatternListener() {
            @Override
            public void onPatternStart() {
            }

            @Override
            public void onPatternDetected(List list) {
                patternView.disableInput();
                if (inputListener != null) {
                    // The credential is built only when a listener is set. With no listener,
                    // pendingCredential keeps its previous value.
                    GestureDrawingView.this.pendingCredential = new PatternCredential(list);
                    // Before API 30 the pattern is handed on as a password credential
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                        GestureDrawingView.this.pendingCredential = new PasswordCredential(GestureDrawingView.this.pendingCredential.getCredential());
                    }
                    inputListener.onCredentialEntered(GestureDrawingView.this.pendingCredential);
                }
            }

            @Override
            public void onPatternCellAdded(List list) {

            }

            @Override
            public void onPatternCleared() {

            }
        });
    }

    @Override // com.miui.micloudlockscreen.ui.AuthInputBaseView
    public void showError() {
        // Haptic feedback followed by the Wrong display mode marks the drawn pattern as rejected.
        performHapticFeedback(1, 1);
        this.patternView.setDisplayMode(MiuiLockPatternView.DisplayMode.Wrong);
    }

    @Override // com.miui.micloudlockscreen.ui.AuthInputBaseView
    public void setLocked(boolean locked) {
        // Only unlocking does anything here, by clearing the pattern. Locking leaves the view as
        // it is.
        if (!locked) {
            this.patternView.clearPattern();
        }
    }

    @Override // com.miui.micloudlockscreen.ui.AuthInputBaseView
    public void submitInput() {
        // Sends the last detected credential again, which is null before any pattern. A listener
        // must already be set.
        inputListener.onCredentialEntered(pendingCredential);
    }

    @Override // com.miui.micloudlockscreen.ui.AuthInputBaseView
    public void clearInput() {
        patternView.clearPattern();
    }

    @Override // android.view.ViewGroup, android.view.View
    public boolean dispatchTouchEvent(MotionEvent motionEvent) {
        // Action 2 is MotionEvent.ACTION_MOVE. Telling the parent not to intercept stops a
        // scrolling ancestor from taking over a drawing swipe.
        if (2 == motionEvent.getAction()) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return super.dispatchTouchEvent(motionEvent);
    }

    @Override // android.view.View
    public boolean onTouchEvent(MotionEvent motionEvent) {
        boolean onTouchEvent = super.onTouchEvent(motionEvent);
        long elapsedRealtime = SystemClock.elapsedRealtime();
        // Because lastTouchTime starts at -7000, the first handled touch always updates it: at
        // elapsedRealtime 1000, 1000 - (-7000) = 8000, which exceeds 6900. After that the time is
        // updated only when more than 6.9 seconds have passed.
        if (onTouchEvent && elapsedRealtime - this.lastTouchTime > 6900) {
            this.lastTouchTime = SystemClock.elapsedRealtime();
        }
        // Mapping an empty rect at the origin into the child's coordinates yields the offset that
        // moves this event into the pattern view's space.
        this.tmpRect.set(0, 0, 0, 0);
        offsetRectIntoDescendantCoords(this.patternView, this.tmpRect);
        motionEvent.offsetLocation(this.tmpRect.left, this.tmpRect.top);
        boolean dispatchTouchEvent = this.patternView.dispatchTouchEvent(motionEvent) || onTouchEvent;
        // The event is shifted back afterwards because the caller still owns and reads it.
        motionEvent.offsetLocation(-this.tmpRect.left, -this.tmpRect.top);
        return dispatchTouchEvent;
    }

    @Override // com.miui.micloudlockscreen.ui.AuthInputBaseView
    public void setAuthInputListener(AuthInputListener authInputListener) {
        this.inputListener = authInputListener;
    }

    public GestureDrawingView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        this.lastTouchTime = -7000;
        this.hideRunnable = new Runnable() {
            @Override
            public void run() {
                patternView.clearPattern();
            }
        };
        this.tmpRect = new Rect();
        initView(context);
    }
}
