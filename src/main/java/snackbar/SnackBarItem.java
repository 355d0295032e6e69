package snackbar;

import java.util.HashMap;
import java.util.Map;

/**
 * One prompt for the Settings app's snack bar: texts and summaries by locale, how to show it and
 * what a tap opens.
 */
public class SnackBarItem {
    public final String id;
    public final Map<String, String> texts = new HashMap<>();
    public final Map<String, String> summaries = new HashMap<>();
    public final int priority;
    public final int style;
    public final String action;
    public final String extras;
    public final String icon;
    public final String url;

    public SnackBarItem(String id, int priority, int style, String action, String extras, String icon, String url) {
        this.id = id;
        this.priority = priority;
        this.style = style;
        this.action = action;
        this.extras = extras;
        this.icon = icon;
        this.url = url;
    }
}
