/*
 * Checks that the periodic member-info job, run as job 175 against a local CloudServer, stores the
 * vipName and level held under "status/vip". It also checks that the job finishes without asking
 * to be rescheduled and that MemberInfoProvider returns the stored values for the signed-in
 * account.
 */
package com.miui.cloudservice.state.userinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.accounts.Account;
import android.app.Application;

import com.miui.cloudservice.JobRunner;
import com.miui.cloudservice.SignIn;
import com.miui.cloudservice.util.MemberInfoProvider;

import localserver.CloudServer;

import miui.cloud.sync.VipInfo;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowJobService;

@RunWith(RobolectricTestRunner.class)
public class MemberInfoJobTest {
    private CloudServer server;

    @Before
    public void startServer() throws Exception {
        // A fresh server for each test, stopped in @After.
        server = CloudServer.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void periodicJobStoresTheMembershipTheServerHolds() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Account account = SignIn.as(server, "1001");
        server.store.put("1001", "status/vip", new JSONObject().put("vipName", "Premium").put("level", "2").toString());

        PeriodicQueryMemberInfoJobService.schedulePeriodicQuery(app);
        // JobRunner.run returns the shadow of the service that ran, which exposes whether the job
        // asked to be rescheduled.
        ShadowJobService job = JobRunner.run(175);

        // A successful fetch must not request a retry.
        assertFalse(job.getIsRescheduleNeeded());
        VipInfo info = MemberInfoProvider.getMemberInfo(app, account);
        assertEquals("Premium", info.vipName);
        assertEquals("2", info.level);
    }
}
