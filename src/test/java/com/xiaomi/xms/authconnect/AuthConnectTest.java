/*
 * Checks under Robolectric that a synchronous auth request, made after init with a scope of 1 and
 * a 5000 timeout, fails without an auth service to reach. It is expected to come back with code
 * -100, the message "Sync connect error." and the caller's package name.
 */
package com.xiaomi.xms.authconnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AuthConnectTest {

    @Test
    public void authWithoutTheHostsAuthServiceFailsWithAConnectError() {
        Application app = RuntimeEnvironment.getApplication();
        AuthConnect.init(app);
        AuthParams params = new AuthParams();
        params.packageName = app.getPackageName();
        params.scope = 1;
        params.timeout = 5000;

        // The assertions show that the failure comes back as a result, not as a thrown exception.
        AuthResult result = AuthConnect.authSync(params);

        assertFalse(result.isSuccess());
        assertEquals(-100, result.getCode());
        assertEquals("Sync connect error.", result.getMessage());
        assertEquals(app.getPackageName(), result.getPackageName());
    }
}
