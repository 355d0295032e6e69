/*
 * Inflates the normal layout at level 1 and the large one otherwise; after mapping, it gives the
 * text content a start margin of 20 pixels.
 */
package miuix.flexible.template;

import res.Id;
import res.Layout;

import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;

/**
 * A template for messages; the inflated layout depends on the level.
 */
public class MessageTemplate extends AbstractAreaMappingTemplate {
    @Override
    public int getTemplateResId() {
        if (this.getLevel() != 1) {
            return Layout.LARGE;
        }
        return Layout.NORMAL;
    }

    @Override
    public void onFinishInflate(ViewGroup parent) {
        super.onFinishInflate(parent);
    }

    @Override
    public void onFinishLayoutMapping(ViewGroup parent) {
        super.onFinishLayoutMapping(parent);

        final View textContent = parent.findViewById(Id.text_content);
        // The cast requires text_content to sit in a ConstraintLayout, and the lookup searches
        // whichever parent the mapping hook receives.
        final ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) textContent.getLayoutParams();
        lp.setMarginStart(20);
    }
}
