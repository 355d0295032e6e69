package common;

import android.content.Context;

import base.DialogBuilder;

/**
 * A confirm dialog counted under its stat key.
 */
public class ConfirmDialogBuilder extends DialogBuilder {
    public ConfirmDialogBuilder(Context context) {
        super(context);
    }

    /** statId and params name the event in the maker's stat system; the key is what is counted. */
    public ConfirmDialogBuilder setStatsInfo(String key, String statId, java.util.Map<String, String> params) {
        setDialogKey(key);
        return this;
    }
}
