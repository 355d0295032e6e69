// Stand-in for the maker's miuix.animation.IHoverStyle (obfuscated miuix.animation.h): hover feedback of a view.
package miuix.animation;

import miuix.animation.base.AnimConfig;

public interface IHoverStyle {
    enum HoverEffect {
        NORMAL
    }

    IHoverStyle setEffect(HoverEffect effect);

    void hoverEnter(AnimConfig... configs);

    void hoverExit(AnimConfig... configs);

    void cancel();
}
