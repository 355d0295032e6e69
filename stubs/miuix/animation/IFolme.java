// Stand-in for the maker's miuix.animation.IFolme: the animation styles of a view that Folme.useAt gives.
package miuix.animation;

public interface IFolme {
    ITouchStyle touch();

    IHoverStyle hover();
}
