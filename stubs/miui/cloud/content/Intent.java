// Stand-in for the maker's Intent additions: the package that sent a broadcast, which the sender puts in the intent.
package miui.cloud.content;

public class Intent {

    public static final String EXTRA_SENDER = "miui.intent.extra.SENDER";

    public static String getSender(android.content.Intent intent) {
        return intent.getStringExtra(EXTRA_SENDER);
    }
}
