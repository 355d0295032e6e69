package utils;

import android.content.Context;

/**
 * Addresses of the membership pages the settings screens open.
 */
public class PreferenceViewHelper {
    /**
     * The page where the user signs up for the storage plan's automatic renewal.
     */
    public static String getSignDeductUrl(Context context) {
        return String.format("https://portal.example/vip/autorenew?_locale=%s",
                context.getResources().getConfiguration().locale.toString());
    }
}
