// Stand-in for the maker's broadcast intent helper: lets receivers of background apps get the broadcast.
package miui.cloud.helper;

import android.content.Intent;

public class BroadcastIntentHelper {

    public static Intent getBackgroundReceiverAllowedBroadcastIntent(Intent intent) {
        return intent.addFlags(Intent.FLAG_RECEIVER_INCLUDE_BACKGROUND);
    }
}
