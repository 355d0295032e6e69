// Stand-in for the maker's file SDK core initializer: the SDK's core is not rebuilt (its transfers
// are transfer.FileTransfer's), so there is nothing to set up.
package core;

import android.content.Context;

public class CoreInitializer {
    public static void init(Context appContext) {
    }
}
