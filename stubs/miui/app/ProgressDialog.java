// Stand-in for the maker's framework dialog miui.app.ProgressDialog: Android's own ProgressDialog.
package miui.app;

import android.content.Context;

public class ProgressDialog extends android.app.ProgressDialog {
    public ProgressDialog(Context context) {
        super(context);
    }
}
