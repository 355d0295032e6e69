/*
 * Wraps another drawable and spins it in fixed angular steps about a pivot, one step per timed
 * frame. run is the frame: it adds angleStep, wraps back to 0 near a full turn, invalidates, and
 * reschedules itself after duration milliseconds through the host callback. start, stop and
 * setVisible begin or cancel that loop. SpinnerState holds the wrapped drawable, pivot, segment
 * count and frame delay, and serves as the ConstantState from which copies with their own wrapped
 * drawable are made. Alpha, color filter, size, padding and opacity pass through to the wrapped
 * drawable.
 */
package com.miui.cloudservice.view;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

public class SpinnerDrawable extends Drawable implements Drawable.Callback, Runnable, Animatable {
    private float angle;
    /**
     * Degrees added per frame, 360 divided by segments; the default 56 segments gives about 6.43.
     */
    private float angleStep;
    private boolean mutated;
    /**
     * Changed only by start and stop; setVisible schedules frames without touching it.
     */
    private boolean running;
    private SpinnerState state;

    /**
     * Recomputes angleStep from the current segment count and enables filtering and antialiasing
     * so rotated bitmaps are smoothed; it must run after the state is filled in.
     */
    private void applyState() {
        this.angleStep = 360.0f / ((float) this.state.segments);
        Drawable drawable = this.state.drawable;
        if (drawable != null) {
            drawable.setFilterBitmap(true);
            if (drawable instanceof BitmapDrawable) {
                ((BitmapDrawable) drawable).setAntiAlias(true);
            }
        }
    }

    private void scheduleNextFrame() {
        // Removing any pending run first keeps at most one frame queued, so repeated start or
        // setVisible calls cannot speed up the spin; at 32 ms per step, 56 steps take about 1.8 s
        // per turn.
        unscheduleSelf(this);
        scheduleSelf(this, SystemClock.uptimeMillis() + ((long) this.state.duration));
    }

    @Override
    public void draw(Canvas canvas) {
        float pivotX;
        float pivotY;
        // Saving and restoring to this count confines the rotation to this draw call.
        int saveCount = canvas.save();
        Drawable drawable = this.state.drawable;
        Rect bounds = drawable.getBounds();
        int width = bounds.right - bounds.left;
        int height = bounds.bottom - bounds.top;
        // Relative pivots are fractions of the wrapped bounds: bounds (10,20)-(110,70) with pivot
        // 0.5 give (50,25), so the rotation centre is (60,45).
        if (this.state.relativeX) {
            pivotX = this.state.pivotX * ((float) width);
        } else {
            pivotX = this.state.pivotX;
        }
        if (this.state.relativeY) {
            pivotY = this.state.pivotY * ((float) height);
        } else {
            pivotY = this.state.pivotY;
        }
        canvas.rotate(this.angle, pivotX + ((float) bounds.left), pivotY + ((float) bounds.top));
        drawable.draw(canvas);
        canvas.restoreToCount(saveCount);
    }

    @Override
    public int getAlpha() {
        return this.state.drawable.getAlpha();
    }

    @Override
    public int getChangingConfigurations() {
        return super.getChangingConfigurations() | this.state.changingConfigs | this.state.drawable.getChangingConfigurations();
    }

    @Override
    public Drawable.ConstantState getConstantState() {
        if (!this.state.isConstantStateAvailable()) {
            return null;
        }
        // Combined configs are stored before the state is handed out, so copies made from it
        // report the same value.
        this.state.changingConfigs = getChangingConfigurations();
        return this.state;
    }

    @Override
    public int getIntrinsicHeight() {
        return this.state.drawable.getIntrinsicHeight();
    }

    @Override
    public int getIntrinsicWidth() {
        return this.state.drawable.getIntrinsicWidth();
    }

    @Override
    public int getOpacity() {
        return this.state.drawable.getOpacity();
    }

    @Override
    public boolean getPadding(Rect rect) {
        return this.state.drawable.getPadding(rect);
    }

    @Override
    public void invalidateDrawable(Drawable drawable) {
        Drawable.Callback callback = getCallback();
        if (callback != null) {
            callback.invalidateDrawable(this);
        }
    }

    @Override
    public boolean isRunning() {
        return this.running;
    }

    @Override
    public boolean isStateful() {
        return this.state.drawable.isStateful();
    }

    @Override
    public Drawable mutate() {
        // The wrapped drawable is mutated only once, so later setAlpha or color filter calls do
        // not alter the constant state it shares with other instances.
        if (!this.mutated && super.mutate() == this) {
            this.state.drawable.mutate();
            this.mutated = true;
        }
        return this;
    }

    @Override
    protected void onBoundsChange(Rect rect) {
        // The wrapped drawable takes these same bounds, and draw measures the pivot from them.
        this.state.drawable.setBounds(rect.left, rect.top, rect.right, rect.bottom);
    }

    @Override
    public void run() {
        this.angle += this.angleStep;
        // With 8 segments the angle runs 0, 45, ..., 315; the next step reaches 360, which exceeds
        // 315, so it resets to 0 and gives eight positions per turn.
        if (this.angle > 360.0f - this.angleStep) {
            this.angle = 0.0f;
        }
        invalidateSelf();
        scheduleNextFrame();
    }

    @Override
    public void scheduleDrawable(Drawable drawable, Runnable runnable, long when) {
        Drawable.Callback callback = getCallback();
        if (callback != null) {
            // Forwarding with this as the source makes the host treat the wrapped drawable's
            // requests as the spinner's own.
            callback.scheduleDrawable(this, runnable, when);
        }
    }

    @Override
    public void setAlpha(int i) {
        this.state.drawable.setAlpha(i);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        this.state.drawable.setColorFilter(colorFilter);
    }

    @Override
    public boolean setVisible(boolean visible, boolean restart) {
        this.state.drawable.setVisible(visible, restart);
        boolean changed = super.setVisible(visible, restart);
        if (visible) {
            // The angle resets and frames start only on a real visibility change or an explicit
            // restart; hiding cancels the pending frame but leaves running unchanged.
            if (changed || restart) {
                this.angle = 0.0f;
                scheduleNextFrame();
            }
        } else {
            unscheduleSelf(this);
        }
        return changed;
    }

    @Override
    public void start() {
        // When already running, no second frame is queued.
        if (!this.running) {
            this.running = true;
            scheduleNextFrame();
        }
    }

    @Override
    public void stop() {
        this.running = false;
        unscheduleSelf(this);
    }

    @Override
    public void unscheduleDrawable(Drawable drawable, Runnable runnable) {
        Drawable.Callback callback = getCallback();
        if (callback != null) {
            callback.unscheduleDrawable(this, runnable);
        }
    }

    private SpinnerDrawable(SpinnerState spinnerState, Resources resources) {
        // Copying the state gives each instance its own state and wrapped drawable, and applyState
        // then recomputes the step.
        this.state = new SpinnerState(spinnerState, this, resources);
        applyState();
    }

    static final class SpinnerState extends Drawable.ConstantState {
        int changingConfigs;
        private boolean constantStateChecked;
        Drawable drawable;
        private boolean hasConstantState;
        boolean relativeX;
        float pivotX;
        boolean relativeY;
        float pivotY;
        int segments;
        int duration;

        public SpinnerState(SpinnerState spinnerState, SpinnerDrawable spinnerDrawable, Resources resources) {
            // A null source leaves the defaults, no drawable and zero segments, for the public
            // constructor to fill in.
            if (spinnerState != null) {
                if (resources != null) {
                    this.drawable = spinnerState.drawable.getConstantState().newDrawable(resources);
                } else {
                    this.drawable = spinnerState.drawable.getConstantState().newDrawable();
                }
                this.drawable.setCallback(spinnerDrawable);
                this.relativeX = spinnerState.relativeX;
                this.pivotX = spinnerState.pivotX;
                this.relativeY = spinnerState.relativeY;
                this.pivotY = spinnerState.pivotY;
                this.segments = spinnerState.segments;
                this.duration = spinnerState.duration;
                // The source's wrapped drawable has just produced a constant state, so it is
                // marked available without checking again.
                this.constantStateChecked = true;
                this.hasConstantState = true;
            }
        }

        public boolean isConstantStateAvailable() {
            // The check runs once and its answer is cached.
            if (!this.constantStateChecked) {
                this.hasConstantState = this.drawable.getConstantState() != null;
                this.constantStateChecked = true;
            }
            return this.hasConstantState;
        }

        @Override
        public int getChangingConfigurations() {
            return this.changingConfigs;
        }

        @Override
        public Drawable newDrawable() {
            return new SpinnerDrawable(this, (Resources) null);
        }

        @Override
        public Drawable newDrawable(Resources resources) {
            return new SpinnerDrawable(this, resources);
        }
    }

    /**
     * Takes a drawable resource id and defaults to 56 segments, a 32 ms frame delay and a centred
     * pivot.
     */
    public SpinnerDrawable(Resources resources, int i) {
        this.state = new SpinnerState((SpinnerState) null, this, resources);
        setSegments(56);
        setDuration(32);
        Drawable drawable = resources.getDrawable(i);
        this.state.drawable = drawable;
        SpinnerState spinnerState = this.state;
        spinnerState.relativeX = true;
        spinnerState.pivotX = 0.5f;
        this.state.relativeY = true;
        this.state.pivotY = 0.5f;
        applyState();
        if (drawable != null) {
            drawable.setCallback(this);
        }
    }

    public void setDuration(int i) {
        // The new delay takes effect at the next frame, because scheduleNextFrame reads duration
        // each time.
        this.state.duration = i;
    }

    public void setSegments(int i) {
        // The step changes immediately, and a running spin uses it from the next frame without
        // realigning the current angle.
        this.state.segments = i;
        this.angleStep = 360.0f / ((float) this.state.segments);
    }
}
