package termination;

import android.accounts.Account;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.miui.cloudservice.ui.StorageManageActivity;

/**
 * The end of the gallery sync service: the device stops syncing the gallery, and the announcement
 * page leads to the reason and to the cloud space manager.
 */
public class ServiceTerminationHelper {
    static final String GALLERY_AUTHORITY = "com.miui.gallery.cloud.provider";
    static final String REASON_URL = "https://cloud.example/gallery/termination";

    /** Turns off the account's gallery sync and remembers that the service ended. */
    public static void onTerminated(Context context, Account account) {
        ContentResolver.setSyncAutomatically(account, GALLERY_AUTHORITY, false);
        onTerminatedWithoutAccount(context);
    }

    /** Remembers that the service ended, for an account that signs in later. */
    public static void onTerminatedWithoutAccount(Context context) {
        context.getSharedPreferences("service_termination", Context.MODE_PRIVATE).edit()
                .putBoolean("gallery_sync_service_terminated", true).apply();
    }

    /** Turns off gallery sync for an account that signed in after the service ended. */
    public static void checkTermination(Context context, Account account) {
        if (context.getSharedPreferences("service_termination", Context.MODE_PRIVATE)
                .getBoolean("gallery_sync_service_terminated", false)) {
            ContentResolver.setSyncAutomatically(account, GALLERY_AUTHORITY, false);
        }
    }

    public static void openTerminationReason(Activity activity) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(REASON_URL)));
    }

    public static void openCloudSpaceManager(Activity activity) {
        activity.startActivity(new Intent(activity, StorageManageActivity.class));
    }
}
