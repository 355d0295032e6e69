// Stand-in for the maker's miuix.animation.property.ViewProperty: the animatable view properties, by their Android property names.
package miuix.animation.property;

public class ViewProperty {
    public static final ViewProperty TRANSLATION_Y = new ViewProperty("translationY");
    public static final ViewProperty ALPHA = new ViewProperty("alpha");

    private final String name;

    private ViewProperty(String name) {
        this.name = name;
    }

    /** The name ObjectAnimator animates, e.g. "translationY". */
    public String getName() {
        return name;
    }
}
