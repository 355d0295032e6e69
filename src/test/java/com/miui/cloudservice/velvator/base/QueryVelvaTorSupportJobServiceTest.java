package com.miui.cloudservice.velvator.base;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.job.JobInfo;
import android.content.ComponentName;

import com.miui.cloudservice.JobRunner;
import com.miui.cloudservice.security.VelvaTorSupport;
import com.miui.cloudservice.velvator.KeysDevice;
import com.miui.cloudservice.velvator.binder.VelvaTorImportTAJobService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowJobService;

@RunWith(RobolectricTestRunner.class)
public class QueryVelvaTorSupportJobServiceTest {
    private KeysDevice device;

    @Before
    public void setUp() throws Exception {
        device = new KeysDevice();
    }

    @After
    public void tearDown() {
        device.stop();
    }

    private void schedule(int id, Class<?> service) {
        JobRunner.scheduler().schedule(new JobInfo.Builder(id, new ComponentName(device.app, service))
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY).build());
    }

    @Test
    public void theSupportJobAsksTheKeyServerAndRemembersTheAnswer() throws Exception {
        assertFalse(VelvaTorSupport.isSupported(device.app, device.account));
        schedule(61, QueryVelvaTorSupportJobService.class);
        ShadowJobService job = JobRunner.run(61);
        assertTrue(job.getIsJobFinished());
        assertFalse(job.getIsRescheduleNeeded());
        // the key server accepted this device's attested key store
        assertTrue(VelvaTorSupport.isSupported(device.app, device.account));
    }

    @Test
    public void theImportJobFinishesWithoutATrustedApplication() throws Exception {
        schedule(62, VelvaTorImportTAJobService.class);
        ShadowJobService job = JobRunner.run(62);
        assertTrue(job.getIsJobFinished());
        assertFalse(job.getIsRescheduleNeeded());
    }
}
