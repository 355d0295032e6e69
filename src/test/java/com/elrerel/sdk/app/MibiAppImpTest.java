package com.elrerel.sdk.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.os.Bundle;

import com.elrerel.sdk.IMibi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class MibiAppImpTest {
    private final Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
    private final IMibi mibi = new MibiAppImp();

    @Test
    public void deductGoesToThePaymentAppAndAnOrderWithoutItStaysUnpaid() {
        Bundle extra = new Bundle();
        extra.putInt("deductRequestCode", 7);
        extra.putString("deductChannel", "ALIPAYDEDUCT");

        mibi.deduct(caller, "signed-order", null, extra);

        ShadowActivity.IntentForResult sent = shadowOf(caller).getNextStartedActivityForResult();
        assertEquals("com.xiaomi.action.DEDUCT", sent.intent.getAction());
        assertEquals("com.xiaomi.payment", sent.intent.getPackage());
        assertEquals("signed-order", sent.intent.getStringExtra("deductSignOrder"));
        assertEquals(7, sent.requestCode);

        // Sign deduct needs the payment app's page, which this device lacks: nothing starts.
        mibi.signDeduct(caller, "signed-order", null, extra);
        assertNull(shadowOf(caller).getNextStartedActivityForResult());

        // Without the payment app the order goes through the transition page: it signs the account
        // in and reports back unpaid.
        shadowOf(AccountManager.get(caller)).addAccount(new Account("1001", "com.xiaomi"));
        mibi.payForOrder(caller, "signed-order", null, null);
        ShadowActivity.IntentForResult pay = shadowOf(caller).getNextStartedActivityForResult();
        assertEquals(424, pay.requestCode);
        MibiTransitionActivity page = Robolectric.buildActivity(MibiTransitionActivity.class, pay.intent).setup().get();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(page).getResultCode());
        assertEquals("payment app unavailable", shadowOf(page).getResultIntent().getStringExtra("message"));
    }
}
