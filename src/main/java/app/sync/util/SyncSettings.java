/*
 * Reads the master auto-sync state, which an exemption can force on, and stores a sync version
 * integer for each package in global settings.
 */
package app.sync.util;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;

public class SyncSettings {

	/**
	 * Returns true when master sync is exempted, otherwise the system master
	 * sync state.
	 */
	public static boolean isMasterSyncAutomatically() {
		boolean flag = false;
		// The exemption is checked first, so the system master sync state is not read when it
		// applies.
		if (SyncExemption.isExempt("exempt_master_sync_auto")) {
			flag = true;
		} else {
			flag = ContentResolver.getMasterSyncAutomatically();
		}
		return flag;
	}

	public static void setSyncVersion(Context context, String packageName, int version) {
		String key = buildVersionKey(packageName);
		// Writing Settings.Global requires the WRITE_SECURE_SETTINGS permission.
		Settings.Global.putInt(context.getContentResolver(), key, version);
	}

	public static int getSyncVersion(Context context, String packageName, int defVersion) {
		String key = buildVersionKey(packageName);
		// Returns defVersion when nothing has been stored under that key.
		return Settings.Global.getInt(context.getContentResolver(), key, defVersion);
	}

	private static String buildVersionKey(String packageName) {
		// The setter and getter share this key: for example, "pkg" maps to
		// "pkg_sync_auto_version".
		return packageName + "_sync_auto_version";
	}
}
