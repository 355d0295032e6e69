/*
 * Checks how MibiAppImp routes payment requests under Robolectric. Deduct goes straight to the
 * payment app by action and package. Sign deduct starts only when the payment app's page resolves.
 * Without the payment app, payForOrder goes through MibiTransitionActivity, which answers
 * cancelled. Caller records each result as requestCode:resultCode, so the second test can check
 * that the answers reach the caller in order.
 */
package com.elrerel.sdk.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.elrerel.sdk.IMibi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MibiAppImpTest {
    /** A page that asks the payment app and keeps the answers it gets back. */
    public static class Caller extends Activity {
        /**
         * Filled by onActivityResult; receiveResult calls it with the request code the started
         * intent was sent with.
         */
        final List<String> answers = new ArrayList<>();

        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            answers.add(requestCode + ":" + resultCode);
        }
    }

    /**
     * The caller is fully set up before each test, so requests are started from a running
     * activity.
     */
    private final Caller caller = Robolectric.buildActivity(Caller.class).setup().get();
    private final IMibi mibi = new MibiAppImp();

    @Test
    public void deductGoesToThePaymentAppAndAnOrderWithoutItStaysUnpaid() {
        // The request code and channel come in the extra bundle; 7 must come back as the started
        // request's code.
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
        // The deduct request was already taken off the queue above, so null here means signDeduct
        // started nothing.
        assertNull(shadowOf(caller).getNextStartedActivityForResult());

        // Without the payment app the order goes through the transition page: it signs the account
        // in and reports back unpaid.
        shadowOf(AccountManager.get(caller)).addAccount(new Account("1001", "com.xiaomi"));
        // With an account added and no payment app, the order goes to the transition page under
        // request code 424.
        mibi.payForOrder(caller, "signed-order", null, null);
        ShadowActivity.IntentForResult pay = shadowOf(caller).getNextStartedActivityForResult();
        assertEquals(424, pay.requestCode);
        // The page is built from the intent that payForOrder sent, so it sees the same extras; it
        // ends with RESULT_CANCELED and a message.
        MibiTransitionActivity page = Robolectric.buildActivity(MibiTransitionActivity.class, pay.intent).setup().get();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(page).getResultCode());
        assertEquals("payment app unavailable", shadowOf(page).getResultIntent().getStringExtra("message"));
    }

    @Test
    public void withThePaymentAppSignDeductAndDeductAreAnsweredUnpaidToTheCaller() {
        // Registering the sign deduct page with a default-category filter for its action makes it
        // resolve, which supportSignDeduct and signDeduct both check.
        ShadowPackageManager pm = shadowOf(caller.getPackageManager());
        ComponentName signPage = new ComponentName("com.xiaomi.payment", "com.xiaomi.payment.SignDeductActivity");
        pm.addActivityIfNotPresent(signPage);
        IntentFilter filter = new IntentFilter("com.xiaomi.action.SIGN_DEDUCT");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        pm.addIntentFilterForActivity(signPage, filter);
        // Support also depends on the channel: ALIPAYDEDUCT is accepted and CARDDEDUCT is not,
        // even with the page present.
        assertTrue(mibi.supportSignDeduct(caller, "ALIPAYDEDUCT"));
        assertFalse(mibi.supportSignDeduct(caller, "CARDDEDUCT"));

        // signDeduct reads its own keys, signDeductRequestCode and sign_deduct_channel, apart from
        // deduct's keys, so one bundle serves both calls.
        Bundle extra = new Bundle();
        extra.putInt("signDeductRequestCode", 8);
        extra.putString("sign_deduct_channel", "WXPAYDEDUCT");
        extra.putInt("deductRequestCode", 7);
        mibi.signDeduct(caller, "signed-order", null, extra);

        // The payment app, which this device stands in for, takes each request and answers unpaid.
        ShadowActivity.IntentForResult sign = shadowOf(caller).getNextStartedActivityForResult();
        assertEquals("com.xiaomi.action.SIGN_DEDUCT", sign.intent.getAction());
        assertEquals("signed-order", sign.intent.getStringExtra("deductSignOrder"));
        assertEquals("WXPAYDEDUCT", sign.intent.getStringExtra("sign_deduct_channel"));
        // Sends a cancelled result for the started intent back to the caller, which records it
        // under request code 8.
        shadowOf(caller).receiveResult(sign.intent, Activity.RESULT_CANCELED, null);
        mibi.deduct(caller, "signed-order", null, extra);
        ShadowActivity.IntentForResult deduct = shadowOf(caller).getNextStartedActivityForResult();
        shadowOf(caller).receiveResult(deduct.intent, Activity.RESULT_CANCELED, null);

        // The sign deduct answer must come before the deduct answer, each under its own request
        // code.
        assertEquals(List.of("8:" + Activity.RESULT_CANCELED, "7:" + Activity.RESULT_CANCELED), caller.answers);
    }
}
