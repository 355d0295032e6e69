// Stand-in for the maker's extra intents: the find-device app's command receiver.
package miui.content;

import android.content.ComponentName;
import android.content.Intent;

public class ExtraIntent {

    public static final Intent INTENT_FIND_DEVICE_V2_CMD_RECEIVER = new Intent().setComponent(
            new ComponentName("com.xiaomi.finddevice", "com.xiaomi.finddevice.v2.command.CommandReceiver"));
}
