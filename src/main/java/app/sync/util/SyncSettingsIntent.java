package app.sync.util;

import android.accounts.Account;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

public class SyncSettingsIntent extends SyncCallback {

	/**
	 * Creates an intent to launch a sync settings activity for an adapter. The
	 * intent action is &lt;syncAdapterAuthority&gt;.SYNC_SETTINGS; returns null
	 * if no activity handles it.
	 * 
	 * @param context
	 *            The Context to use when creating this intent
	 * @param syncAdapterAuthority
	 *            The adapter's authority
	 * @param account
	 *            The account
	 */
	public static Intent createSyncSettingsIntent(Context context,
			Account account, String syncAdapterAuthority) {
		// The action is derived from the authority, e.g. "com.a" gives "com.a.SYNC_SETTINGS".
		Intent intent = new Intent(syncAdapterAuthority + ".SYNC_SETTINGS");
		intent.putExtra("account", account);
		intent.putExtra("authority", syncAdapterAuthority);
		PackageManager pm = context.getPackageManager();
		// Checked before returning, so callers get null rather than an intent whose start would
		// fail with no matching activity.
		if (pm.queryIntentActivities(intent, PackageManager.GET_INTENT_FILTERS).isEmpty()) {
			return null;
		}
		return intent;
	}
}
