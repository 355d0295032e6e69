// Stand-in for the maker's miuix.animation.ITouchStyle (obfuscated miuix.animation.l): press feedback of a view.
package miuix.animation;

import android.view.View;

import miuix.animation.base.AnimConfig;

public interface ITouchStyle {
    enum TouchType {
        UP, DOWN
    }

    /** Scale at the given touch states; with no state given, the pressed scale. */
    ITouchStyle setScale(float scale, TouchType... types);

    /** Press colour, each component from 0 to 1. */
    ITouchStyle setBackgroundColor(float alpha, float red, float green, float blue);

    /** Plays the feedback on this style's view while target is touched. */
    void handleTouchOf(View target, AnimConfig... configs);

    void cancel();
}
