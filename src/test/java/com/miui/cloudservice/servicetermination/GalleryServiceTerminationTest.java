package com.miui.cloudservice.servicetermination;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.miui.cloudservice.R;
import com.miui.cloudservice.ui.StorageManageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GalleryServiceTerminationTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void theDomesticBuildKeepsGallerySyncWhenTheServiceEnds() {
        Account account = new Account("1001", "com.xiaomi");
        shadowOf(AccountManager.get(app)).addAccount(account);
        ContentResolver.setSyncAutomatically(account, "com.miui.gallery.cloud.provider", true);
        app.sendBroadcast(new Intent("com.miui.cloudservice.LOCAL_GALLERY_SYNC_SERVICE_TERMINATED").setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ContentResolver.getSyncAutomatically(account, "com.miui.gallery.cloud.provider"));
    }

    @Test
    public void theAnnouncementShowsTheDeadlineAndLeadsToTheStorageManager() {
        Intent intent = new Intent("com.miui.cloudservice.SHOW_GALLERY_SERVICE_TERMINATION").setPackage(app.getPackageName())
                .putExtra("gallery_service_terminate_ddl", "2030-01-31");
        GalleryServiceTerminationAnnouncementActivity activity =
                Robolectric.buildActivity(GalleryServiceTerminationAnnouncementActivity.class, intent).setup().get();
        assertTrue(((TextView) activity.findViewById(R.id.tv_ddl_statement)).getText().toString().contains("2030-01-31"));
        activity.findViewById(R.id.btn_open_cloud_space_manager).performClick();
        assertTrue(shadowOf(activity).getNextStartedActivity().getComponent().getClassName().equals(StorageManageActivity.class.getName()));

        GalleryServiceTerminationAnnouncementActivity empty = Robolectric.buildActivity(GalleryServiceTerminationAnnouncementActivity.class,
                new Intent("com.miui.cloudservice.SHOW_GALLERY_SERVICE_TERMINATION")).setup().get();
        assertTrue(empty.isFinishing());
    }

    @Test
    public void theAnnouncementStatesWhenTheCloudDataIsDeleted() {
        Intent intent = new Intent("com.miui.cloudservice.SHOW_GALLERY_SERVICE_TERMINATION").setPackage(app.getPackageName())
                .putExtra("gallery_service_terminate_ddl", "2030-01-31");
        GalleryServiceTerminationAnnouncementActivity activity =
                Robolectric.buildActivity(GalleryServiceTerminationAnnouncementActivity.class, intent).setup().get();
        String storage = ((TextView) activity.findViewById(R.id.tv_storage_statement)).getText().toString();
        String deletion = ((TextView) activity.findViewById(R.id.tv_delete_data_statement)).getText().toString();
        assertTrue(deletion.contains("2030-01-31"));
        assertFalse(deletion.equals(storage));
    }
}
