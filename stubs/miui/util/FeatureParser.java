// Stand-in for the maker's device feature reader.
package miui.util;

public class FeatureParser {
}
