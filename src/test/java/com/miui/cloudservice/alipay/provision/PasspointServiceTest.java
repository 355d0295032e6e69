package com.miui.cloudservice.alipay.provision;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.IBinder;
import android.os.Parcel;

import com.miui.cloudservice.IPasspointKeyInterface;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBinder;

@RunWith(RobolectricTestRunner.class)
public class PasspointServiceTest {
    private final Parcel data = Parcel.obtain();
    private final Parcel reply = Parcel.obtain();

    @After
    public void tearDown() {
        data.recycle();
        reply.recycle();
    }

    private boolean call(IBinder binder, int callingUid) throws Exception {
        data.setDataPosition(0);
        data.writeInterfaceToken(IPasspointKeyInterface.DESCRIPTOR);
        data.writeString("passpoint-realm");
        data.setDataPosition(0);
        ShadowBinder.setCallingUid(callingUid);
        return binder.transact(1, data, reply, 0);
    }

    @Test
    public void onlyTheSystemGetsAnAnswer() throws Exception {
        IBinder binder = Robolectric.buildService(PasspointService.class).create().get().onBind(new Intent());

        assertFalse(call(binder, 10123));
        assertEquals(0, reply.dataSize());

        assertTrue(call(binder, 1000));
        reply.setDataPosition(0);
        reply.readException();
        // No passpoint key has been provisioned into the key store yet.
        assertEquals("", reply.readString());
    }
}
