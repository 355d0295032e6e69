/*
 * Checks that the activity, started with a hybrid URL extra while no account is signed in,
 * finishes during setup.
 */
package com.miui.cloudservice.wxapi;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The page loading its URL for a signed-in user: hybrid.WebPagesTest. */
@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {
    @Test
    public void closesWhenNoAccountIsSignedIn() {
        // No SignIn call is made in this test, so no account exists when the URL extra is handed
        // to the activity.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class)
                .putExtra("com.miui.sdk.hybrid.extra.URL", "https://portal.example/vip?_locale=en_US");
        WXEntryActivity activity = Robolectric.buildActivity(WXEntryActivity.class, intent).setup().get();

        assertTrue(activity.isFinishing());
    }
}
