package util;

/**
 * App key namespaces are "packageName:space"; the package part names the app that owns it.
 */
public class NameSpaceParser {
    /** The owning package, or null when the namespace names none. */
    public static String getPackageName(String nameSpace) {
        if (nameSpace == null) {
            return null;
        }
        int colon = nameSpace.indexOf(':');
        return colon > 0 ? nameSpace.substring(0, colon) : null;
    }
}
