/*
 * Tests the sign-out page that asks whether to keep or remove data synced to the cloud. open()
 * adds an account and registers a notes adapter and a provider whose call method answers a synced
 * count. It checks that the wipe-confirm action resolves to the activity, opens the activity, and
 * polls until the flex layout shows an entry or the page finishes. With three synced notes the
 * page shows one entry and reports the chosen button through its result intent. With zero it
 * finishes at once.
 */
package com.miui.cloudservice.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SyncAdapterType;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.flexbox.FlexboxLayout;
import com.miui.cloudservice.R;

import com.miui.cloudservice.OtherAppProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

/** The sign-out page the account app opens: keep or remove the data synced to the cloud. */
@RunWith(RobolectricTestRunner.class)
public class WipeDataConfirmActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** The notes app's provider: it answers how many notes are in the cloud. */
    public static class NotesProvider extends OtherAppProvider {
        /**
         * This field is static so the value open() sets reaches the instance the framework
         * creates. Each test calls open(), which overwrites it.
         */
        static int synced;

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle result = new Bundle();
            // Only getSyncedDataCount returns the configured count; any other method gets 0.
            result.putInt("count", "getSyncedDataCount".equals(method) ? synced : 0);
            return result;
        }
    }

    private BrivaTorWipeDataConfirmActivity open(int syncedNotes) throws InterruptedException {
        shadowOf(AccountManager.get(app)).addAccount(new Account("1001", "com.xiaomi"));
        ShadowContentResolver.setSyncAdapterTypes(new SyncAdapterType[] {new SyncAdapterType("notes", "com.xiaomi", true, true)});
        // The provider is registered under this class's name, and the notes authority is set
        // straight on the returned info.
        shadowOf(app.getPackageManager()).addProviderIfNotPresent(new ComponentName("com.miui.notes", NotesProvider.class.getName())).authority = "notes";
        NotesProvider.synced = syncedNotes;
        // Creates the provider instance and attaches it to the notes authority.
        Robolectric.buildContentProvider(NotesProvider.class).create("notes");
        // The intent carries an action and this package rather than a class, and the assert checks
        // that it resolves to this activity.
        Intent intent = new Intent("com.xiaomi.action.BRIVATOR_WIPE_DATA_CONFIRM").setPackage(app.getPackageName());
        assertEquals(BrivaTorWipeDataConfirmActivity.class.getName(),
                app.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        BrivaTorWipeDataConfirmActivity activity = Robolectric.buildActivity(BrivaTorWipeDataConfirmActivity.class, intent).setup().get();
        // The count may arrive off the main thread. The loop stops when an entry appears, when the
        // page finishes, or after 10 seconds, and it makes no assertion on timeout.
        long end = System.currentTimeMillis() + 10000;
        while (((FlexboxLayout) activity.findViewById(R.id.flex_layout)).getChildCount() == 0 && !activity.isFinishing()
                && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return activity;
    }

    @Test
    public void removingTheSyncedDataAnswersWipe() throws Exception {
        BrivaTorWipeDataConfirmActivity activity = open(3);
        // One entry appears, for the one authority with a nonzero count.
        assertEquals(1, ((FlexboxLayout) activity.findViewById(R.id.flex_layout)).getChildCount());
        activity.findViewById(R.id.remove_button).performClick();
        assertTrue(activity.isFinishing());
        // RESULT_OK with extra_wipe_data set to true means remove.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("extra_wipe_data", false));
    }

    @Test
    public void keepingTheDataAnswersRetain() throws Exception {
        BrivaTorWipeDataConfirmActivity activity = open(3);
        activity.findViewById(R.id.retain_button).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The default is true, so the assert fails if the extra is missing.
        assertFalse(shadowOf(activity).getResultIntent().getBooleanExtra("extra_wipe_data", true));
    }

    @Test
    public void withNothingInTheCloudThePageKeepsTheDataAtOnce() throws Exception {
        BrivaTorWipeDataConfirmActivity activity = open(0);
        assertTrue(activity.isFinishing());
        // This case is read through the extra_wipe_synced_data key. Its default of true makes the
        // assert fail when the extra is absent.
        assertFalse(shadowOf(activity).getResultIntent().getBooleanExtra("extra_wipe_synced_data", true));
    }
}
