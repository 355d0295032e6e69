// Stand-in for the maker's framework activity miui.app.Activity: Android's own Activity.
package miui.app;

public class Activity extends android.app.Activity {
}
