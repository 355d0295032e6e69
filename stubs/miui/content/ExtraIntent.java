// Stand-in for the maker's extra intent names.
package miui.content;

public class ExtraIntent {
}
