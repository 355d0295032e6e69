// Stand-in for the maker's broadcast intent helper.
package miui.cloud.helper;

public class BroadcastIntentHelper {
}
