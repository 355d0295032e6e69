package com.miui.cloudservice.keybox.ui.sms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.miui.cloudservice.R;
import com.miui.cloudservice.velvator.KeysDevice;

import core.MasterKeyManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import pin.LocalPin;

@RunWith(RobolectricTestRunner.class)
public class SmsVerifyPagesTest {
    @Rule
    public final KeysDevice device = new KeysDevice();

    @Test
    public void theSmsPageWantsTheWholeCodeAndOffersToResendIt() {
        AccountManager.get(device.app).setUserData(device.account, "acc_user_phone", "13812345678");
        DeviceSMSVerifyActivity page = Robolectric.buildActivity(DeviceSMSVerifyActivity.class,
                new Intent(device.app, DeviceSMSVerifyActivity.class)).setup().get();
        View verify = page.findViewById(R.id.verifyButton);
        TextView error = page.findViewById(R.id.errorMessage);
        ((EditText) page.findViewById(R.id.codeInput)).setText("123");
        assertTrue(verify.isEnabled());
        verify.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(page.getString(R.string.smsCodeError417), error.getText().toString());

        page.findViewById(R.id.smsResend).performClick();
        AlertDialog resend = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(resend.isShowing());
        resend.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(page.isFinishing());
    }

    @Test
    public void theSmsPageShowsTheAccountPhoneMasked() {
        AccountManager.get(device.app).setUserData(device.account, "acc_user_phone", "13812345678");
        DeviceSMSVerifyActivity page = Robolectric.buildActivity(DeviceSMSVerifyActivity.class,
                new Intent(device.app, DeviceSMSVerifyActivity.class)).setup().get();
        assertEquals("138xxxx5678", ((TextView) page.findViewById(R.id.phoneNumber)).getText().toString());
    }

    /** KeyBoxMainActivity opens the page with the SMS address, the asking app and the checked lock screen password. */
    private VerifySmsHybridActivity open(String url) {
        Intent intent = new Intent(device.app, VerifySmsHybridActivity.class).putExtra("com.miui.sdk.hybrid.extra.URL", url)
                .putExtra("appId", "notes").putExtra("local_pin", new LocalPin("2468"));
        return Robolectric.buildActivity(VerifySmsHybridActivity.class, intent).setup().get();
    }

    private static boolean navigate(Activity page, String url) {
        WebView web = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        return shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
    }

    @Test
    public void theSmsWebPageMakesTheKeyOnceThePhoneIsVerified() throws Exception {
        String url = System.getProperty("cloud.server") + "/keybox/sms";
        VerifySmsHybridActivity failed = open(url);
        WebView web = (WebView) ((ViewGroup) failed.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        assertTrue(navigate(failed, "keybox://sms_failed"));
        assertEquals(Activity.RESULT_CANCELED, shadowOf(failed).getResultCode());
        assertTrue(failed.isFinishing());

        VerifySmsHybridActivity verified = open(url);
        assertTrue(navigate(verified, "keybox://sms_verified"));
        KeysDevice.await(verified::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(verified).getResultCode());
        assertNotNull(new MasterKeyManager(device.app).getInstalledKey());
        assertEquals("1", device.server.store.get(device.user, "vault/2/version"));
    }
}
