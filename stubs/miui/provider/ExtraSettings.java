// Stand-in for the maker's extra settings: the privacy mode, read from Settings.Secure.
package miui.provider;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.provider.Settings;

public class ExtraSettings {

    public static class Secure {
        /** A one-row cursor while the privacy mode is on, else null. */
        public static Cursor checkPrivacyAndReturnCursor(Context context) {
            if (Settings.Secure.getInt(context.getContentResolver(), "privacy_mode_enabled", 0) != 1) {
                return null;
            }
            MatrixCursor cursor = new MatrixCursor(new String[] {"privacy_mode_enabled"});
            cursor.addRow(new Object[] {1});
            return cursor;
        }
    }
}
