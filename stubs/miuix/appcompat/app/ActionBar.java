// Stand-in for the maker's miuix.appcompat.app.ActionBar (obfuscated b, d, androidx.appcompat.app.a): wraps androidx's ActionBar; expand state and resizing are kept as set.
package miuix.appcompat.app;

import android.view.View;

import actionbar.ActionBarConfig;
import actionbar.ActionBarParams;
import actionbar.ActionBarStrategy;

public class ActionBar {
    final androidx.appcompat.app.ActionBar bar;
    private int expandState = 1;
    private boolean resizable = true;
    private ActionBarStrategy strategy;

    public ActionBar(androidx.appcompat.app.ActionBar bar) {
        this.bar = bar;
    }

    public void setTitle(CharSequence title) {
        bar.setTitle(title);
    }

    public void setSubtitle(CharSequence subtitle) {
        bar.setSubtitle(subtitle);
    }

    public void setDisplayOptions(int options) {
        bar.setDisplayOptions(options);
    }

    public void setCustomView(View view, LayoutParams layoutParams) {
        bar.setCustomView(view, layoutParams);
    }

    public View getCustomView() {
        return bar.getCustomView();
    }

    /** 0 collapsed, 1 expanded title. */
    public void setExpandState(int state) {
        // Only the number is kept; the bar on screen does not change in this stub, whereas miuix's
        // ActionBar collapses or expands its title with the state.
        expandState = state;
    }

    public int getExpandState() {
        return expandState;
    }

    public void setResizable(boolean resizable) {
        this.resizable = resizable;
    }

    public boolean isResizable() {
        return resizable;
    }

    /** The strategy's config decides whether the title may resize and its expand state. */
    public void setActionBarStrategy(ActionBarStrategy strategy) {
        this.strategy = strategy;
        if (strategy != null) {
            ActionBarConfig config = strategy.config(this, new ActionBarParams());
            if (config != null) {
                setResizable(config.resizable);
                setExpandState(config.expandState);
            }
        }
    }

    public ActionBarStrategy getActionBarStrategy() {
        return strategy;
    }

    public static class LayoutParams extends androidx.appcompat.app.ActionBar.LayoutParams {
        public LayoutParams(int width, int height) {
            super(width, height);
        }
    }
}
