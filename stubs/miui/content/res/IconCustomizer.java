// Stand-in for the maker's icon customizer.
package miui.content.res;

public class IconCustomizer {
}
