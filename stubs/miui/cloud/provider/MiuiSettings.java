// Stand-in for the maker's settings additions (virtual SIM, voice service, sync on Wi-Fi only), read from Android's Settings.
package miui.cloud.provider;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;

public class MiuiSettings {

    public static class Secure {
        public static String get_SYNC_ON_WIFI_ONLY() {
            return "sync_on_wifi_only";
        }
    }

    public static class Telephony {
        /** Whether voice calls are enabled (a tablet may turn them off). */
        public static boolean getEnabledVoiceService(ContentResolver resolver) {
            return Settings.Global.getInt(resolver, "enabled_voice_service", 1) == 1;
        }
    }

    /** The operator's virtual SIM that can take a slot. */
    public static class VirtualSim {
        public static int get_DC_ONLY_VIRTUAL_SIM() {
            return 1;
        }

        public static boolean isVirtualSimEnabled(Context context) {
            return Settings.System.getInt(context.getContentResolver(), "virtual_sim_enabled", 0) == 1;
        }

        public static int getVirtualSimType(Context context) {
            return Settings.System.getInt(context.getContentResolver(), "virtual_sim_type", 0);
        }

        public static int getVirtualSimSlotId(Context context) {
            return Settings.System.getInt(context.getContentResolver(), "virtual_sim_slot_id", -1);
        }
    }
}
