/*
 * Runs the share SDK pages end to end against a local CloudServer. Its store holds users,
 * permissions, channels, invitations and active shares under share/ keys. Each test starts a fresh
 * server, signs in as 1001, builds pages from shareIntent(), and waits with runUntil() because
 * page work completes asynchronously. The tests cover inviting a searched user and then viewing
 * the accepted share, rejected searches, contact invites, resending and withdrawing an invitation,
 * stopping a share, and the consent, QR code and family entry points. The server is stopped after
 * each test.
 */
package com.miui.cloudservice.ui.sharesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.preference.PreferenceGroup;

import com.miui.cloudservice.R;
import com.miui.cloudservice.SignIn;
import com.miui.cloudservice.sharing.model.InviteeType;
import com.miui.cloudservice.sharing.model.UserInfo;
import com.miui.cloudservice.task.CommonShareApi;

import app.mode.SelectionMode;
import app.resource.ChannelParamsFiller;
import app.resource.ResourceId;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.function.BooleanSupplier;

import localserver.CloudServer;

import miuix.preference.RadioButtonPreference;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShareFlowTest {
    /**
     * This is the share app id. Every store key and API call in these tests is scoped by it.
     */
    static final String APP = "sharelocation";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Created in setUp and stopped in tearDown, so no store state carries between tests.
     */
    private CloudServer server;

    @Before
    public void setUp() throws Exception {
        server = CloudServer.start();
        // Signs in as user 1001, the sharer in every test.
        SignIn.as(server, "1001");
        // Sets up the image library's provider under an authority prefixed with this app's
        // package.
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class, "com.miui.cloudservice.com.squareup.picasso");
        // User 1001 is the signed-in sharer, and 1002 is the one searched for and invited. The
        // phone numbers are used by the phone search and contact tests.
        user("1001", "Ann", "13800000001");
        user("1002", "Bob", "13800000002");
        // Permission ids 1 and 2 match the permission id list in shareIntent().
        server.store.put(null, "share/" + APP + "/permission/1", "See my location");
        server.store.put(null, "share/" + APP + "/permission/2", "See my battery");
        // These are the channels the entrance page offers. With this list the QR code entry is
        // visible and the family entry is hidden, as the first test asserts.
        server.store.put(null, "share/" + APP + "/channels", "search,qrcode,contact,wechat");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Users are stored as JSON under share/user/<id>. Every store call in this class passes null
     * as its first argument.
     */
    private void user(String id, String nickname, String phone) throws Exception {
        server.store.put(null, "share/user/" + id, new JSONObject().put("userId", id).put("nickname", nickname)
                .put("phone", phone).toString());
    }

    /**
     * Polls for up to 20 seconds. Each round advances the main looper's clock 50 ms, running tasks
     * that fall due, then sleeps 10 ms so background threads can progress. The final assert turns
     * a timeout into a "timed out" failure.
     */
    static void runUntil(BooleanSupplier done) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /** The intent a share SDK caller sends: this app's own share business (share location). */
    Intent shareIntent(Class<? extends Activity> page) {
        // The intent carries SDK version 20, this package as the caller, and resource
        // 1001/location. It offers permissions 1 and 2 in multiple mode, with permission 1 checked
        // by default.
        return new Intent(app, page)
                .putExtra("share_sdk_version", 20)
                .putExtra("share_app_id", APP)
                .putExtra("share_package_name", app.getPackageName())
                .putExtra("share_resource", new ResourceId("1001", "location"))
                .putIntegerArrayListExtra("share_permission_id_list", new ArrayList<>(Arrays.asList(1, 2)))
                .putExtra("share_permission_choose_mode", SelectionMode.MODE_MULTIPLE.ordinal())
                .putExtra("share_server_extension", new ChannelParamsFiller("ext", "stop", "update"))
                .putIntegerArrayListExtra("share_permission_default_checked_permission_id_list",
                        new ArrayList<>(Arrays.asList(1)));
    }

    static boolean shown(Activity activity, int id) {
        View view = activity.findViewById(id);
        // Returns false when the view is absent, so polling can begin before the layout exists.
        return view != null && view.getVisibility() == View.VISIBLE;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static <T extends Activity> T start(Class<T> page, Intent intent) throws InterruptedException {
        // Builds the page through setup and waits until its content view shows or it finishes,
        // since a failed load finishes the page.
        T activity = Robolectric.buildActivity(page, intent).setup().get();
        runUntil(() -> activity.isFinishing() || shown(activity, R.id.ll_content_view));
        return activity;
    }

    @Test
    public void searchedUserIsInvitedAndOnceAcceptedIsListedOnTheSharingPage() throws Exception {
        ShareEntranceActivity entrance = start(ShareEntranceActivity.class, shareIntent(ShareEntranceActivity.class));
        ShareEntranceFragment fragment = (ShareEntranceFragment) entrance.getSupportFragmentManager()
                .findFragmentByTag(ShareEntranceFragment.class.getName());
        // The QR code and family entries are shown or hidden by the channel list stored in setUp.
        assertTrue(fragment.findPreference("pref_invite_way_qr_code").isVisible());
        assertFalse(fragment.findPreference("pref_invite_family_member").isVisible());

        // Searches by user id with an unknown type. A match starts SearchUserInfoActivity for
        // result, with the found user in the share_user_info extra.
        ShareEntranceFragment.requestSearchUser(fragment, "1002", InviteeType.UNKNOWN);
        runUntil(() -> shadowOf(entrance).peekNextStartedActivityForResult() != null);
        Intent found = shadowOf(entrance).getNextStartedActivityForResult().intent;
        assertEquals(SearchUserInfoActivity.class.getName(), found.getComponent().getClassName());
        UserInfo bob = found.getParcelableExtra("share_user_info");
        assertEquals("Bob", bob.nickname);

        // The started intent is replayed into a real activity to carry the flow on.
        SearchUserInfoActivity search = start(SearchUserInfoActivity.class, found);
        assertEquals("Bob", text(search, R.id.tv_share_member_info_nickname));
        // The action button sends the invite, and success opens the invite result page.
        search.findViewById(R.id.btn_action).performClick();
        runUntil(() -> shadowOf(search).peekNextStartedActivityForResult() != null);
        assertEquals(InviteResultActivity.class.getName(),
                shadowOf(search).getNextStartedActivityForResult().intent.getComponent().getClassName());

        // Bob accepts on his phone
        Map<String, String> invitations = server.store.list(null, "share/" + APP + "/invitation/");
        // Exactly one invitation was stored, and it is addressed to 1002.
        assertEquals(1, invitations.size());
        JSONObject invitation = new JSONObject(invitations.values().iterator().next());
        assertEquals("1002", invitation.getString("inviteeId"));
        AccountManager accounts = AccountManager.get(app);
        // Accounts are cleared before each sign-in so only one account is present. The first time
        // signs in as 1002 to accept; the second switches back to 1001.
        shadowOf(accounts).removeAllAccounts();
        SignIn.as(server, "1002");
        CommonShareApi.acceptInvitation(APP, invitation.getString("invitationId"), "1001");
        shadowOf(accounts).removeAllAccounts();
        SignIn.as(server, "1001");

        // Opens the sharing page for 1002 with the same caller extras.
        Intent sharing = shareIntent(SharingInfoActivity.class).putExtra("share_user_id", "1002");
        SharingInfoActivity info = start(SharingInfoActivity.class, sharing);
        assertEquals("Bob", text(info, R.id.tv_share_member_info_nickname));
        SharingInfoFragment page = (SharingInfoFragment) info.getSupportFragmentManager()
                .findFragmentByTag(SharingInfoFragment.class.getName());
        PreferenceGroup permissions = page.findPreference("pref_category_preference_list");
        // Both permissions are listed, and only the first is checked.
        assertEquals(2, permissions.getPreferenceCount());
        assertTrue(((RadioButtonPreference) permissions.getPreference(0)).isChecked());
        assertFalse(((RadioButtonPreference) permissions.getPreference(1)).isChecked());
    }

    private static void click(android.app.Dialog dialog, int which) {
        ((androidx.appcompat.app.AlertDialog) dialog).getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void searchingYourselfOrAnUnknownUserTellsWhyAndOpensNothing() throws Exception {
        ShareEntranceActivity entrance = start(ShareEntranceActivity.class, shareIntent(ShareEntranceActivity.class));
        ShareEntranceFragment fragment = (ShareEntranceFragment) entrance.getSupportFragmentManager()
                .findFragmentByTag(ShareEntranceFragment.class.getName());

        // Searching by the signed-in user's own phone number must end in the "myself" toast.
        ShareEntranceFragment.requestSearchUser(fragment, "13800000001", InviteeType.PHONE);
        runUntil(() -> app.getString(R.string.share_sdk_error_user_myself).equals(ShadowToast.getTextOfLatestToast()));
        // An id no user has ends in the invalid-user toast.
        ShareEntranceFragment.requestSearchUser(fragment, "nobody", InviteeType.UNKNOWN);
        runUntil(() -> app.getString(R.string.share_sdk_error_user_invalid).equals(ShadowToast.getTextOfLatestToast()));
        // Neither search started a page.
        assertEquals(null, shadowOf(entrance).getNextStartedActivityForResult());
    }

    @Test
    public void contactInvitesAreSplitIntoSentAndNotSent() throws Exception {
        ShareEntranceActivity entrance = start(ShareEntranceActivity.class, shareIntent(ShareEntranceActivity.class));
        ShareEntranceFragment fragment = (ShareEntranceFragment) entrance.getSupportFragmentManager()
                .findFragmentByTag(ShareEntranceFragment.class.getName());

        // The contact way opens a multi-choice dialog. Item 1 is checked before confirming, and
        // confirming starts the contact picker.
        fragment.onPreferenceClick(fragment.findPreference("pref_invite_way_contact"));
        fragment.multiChoiceDialog.getListView().setItemChecked(1, true);
        click(org.robolectric.shadows.ShadowDialog.getLatestDialog(), android.content.DialogInterface.BUTTON_POSITIVE);
        Intent picker = shadowOf(entrance).getNextStartedActivityForResult().intent;
        assertEquals(com.miui.cloudservice.contacts.ContactPickerActivity.class.getName(), picker.getComponent().getClassName());
        // The picker returns two numbers: 1002's, and the signed-in user's own.
        JSONArray contacts = new JSONArray().put(new JSONObject().put("number", "13800000002"))
                .put(new JSONObject().put("number", "13800000001"));
        // receiveResult hands the picker's result to the entrance as its activity result.
        shadowOf(entrance).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("contacts_intent", contacts.toString()));

        runUntil(() -> shadowOf(entrance).peekNextStartedActivityForResult() != null);
        Intent result = shadowOf(entrance).getNextStartedActivityForResult().intent;
        // Only 1002's number counts as sent. The user's own number lands in the failed list.
        assertEquals(Arrays.asList("13800000002"), result.getStringArrayListExtra("share_contact_invite_success"));
        assertEquals(Arrays.asList("13800000001"), result.getStringArrayListExtra("share_contact_invite_fail"));
        ContactInviteResultActivity page = Robolectric.buildActivity(ContactInviteResultActivity.class, result).setup().get();
        ContactInviteResultFragment list = (ContactInviteResultFragment) page.getSupportFragmentManager()
                .findFragmentByTag(ContactInviteResultFragment.class.getName());
        // The result page lists the sent number as the first title in its success category.
        assertEquals("13800000002", ((PreferenceGroup) list.findPreference("pref_category_send_success")).getPreference(0).getTitle());
    }

    private String inviteBob() throws Exception {
        // Invites 1002 straight through the API with permission 1. Returns the invitation id,
        // which is the first stored key with the invitation prefix cut off.
        java.util.List<Integer> permissions = Arrays.asList(1);
        CommonShareApi.inviteBySearchResult(APP, "1002", new ResourceId("1001", "location"), permissions,
                new ChannelParamsFiller("ext", "stop", "update"));
        return server.store.list(null, "share/" + APP + "/invitation/").keySet().iterator().next()
                .substring(("share/" + APP + "/invitation/").length());
    }

    @Test
    public void aPendingInvitationIsResentAtMostThreeTimesAndCanBeWithdrawn() throws Exception {
        String invitationId = inviteBob();
        Intent intent = shareIntent(InvitationInfoActivity.class).putExtra("share_invitation_id", invitationId);
        // Three resends succeed. Each one reopens the page, which shows the invitation as not yet
        // accepted.
        for (int i = 0; i < 3; i++) {
            InvitationInfoActivity page = start(InvitationInfoActivity.class, intent);
            assertEquals("Bob", text(page, R.id.tv_share_member_info_nickname));
            assertEquals(app.getString(R.string.share_sdk_invitation_not_accepted_now),
                    text(page, R.id.tv_share_member_info_extra_description));
            page.findViewById(R.id.btn_extra_action).performClick();
            runUntil(page::isFinishing);
            assertEquals(app.getString(R.string.share_sdk_operation_success), ShadowToast.getTextOfLatestToast());
        }
        // A fourth resend is refused with the limit toast.
        InvitationInfoActivity page = start(InvitationInfoActivity.class, intent);
        page.findViewById(R.id.btn_extra_action).performClick();
        runUntil(page::isFinishing);
        assertEquals(app.getString(R.string.share_sdk_resend_invitation_times_exceed), ShadowToast.getTextOfLatestToast());

        InvitationInfoActivity withdraw = start(InvitationInfoActivity.class, intent);
        // Withdrawing asks for confirmation, and confirming removes the invitation from the store.
        withdraw.findViewById(R.id.btn_action).performClick();
        click(org.robolectric.shadows.ShadowDialog.getLatestDialog(), android.content.DialogInterface.BUTTON_POSITIVE);
        runUntil(withdraw::isFinishing);
        assertTrue(server.store.list(null, "share/" + APP + "/invitation/").isEmpty());

        // Reopening the withdrawn invitation finishes the page. Its toast must contain 100201, and
        // the toast text is the failure message if it does not.
        InvitationInfoActivity gone = start(InvitationInfoActivity.class, intent);
        assertTrue(gone.isFinishing());
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("100201"));
    }

    @Test
    public void stoppingAShareEndsItForBothSides() throws Exception {
        // Seeds an active share straight into the store, with permission ids 1 and 2 as its value.
        server.store.put(null, "share/" + APP + "/sharing/1001/location/1001/1002", "1,2");
        Intent intent = shareIntent(SharingInfoActivity.class).putExtra("share_user_id", "1002");
        SharingInfoActivity page = start(SharingInfoActivity.class, intent);
        assertEquals(app.getString(R.string.share_sdk_btn_stop_share_text), text(page, R.id.btn_action));

        // Stopping asks for confirmation, and confirming deletes the share key.
        page.findViewById(R.id.btn_action).performClick();
        click(org.robolectric.shadows.ShadowDialog.getLatestDialog(), android.content.DialogInterface.BUTTON_POSITIVE);
        runUntil(page::isFinishing);
        assertEquals(null, server.store.get(null, "share/" + APP + "/sharing/1001/location/1001/1002"));

        // Reopening the stopped share finishes the page with the invalid-sharing toast.
        SharingInfoActivity stale = start(SharingInfoActivity.class, intent);
        assertTrue(stale.isFinishing());
        assertEquals(app.getString(R.string.share_sdk_error_current_sharing_invalid), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void consentQrCodeAndFamilyInvitesReachTheirPages() throws Exception {
        // The consent page is built without waiting, and accepting sets RESULT_OK.
        SharePrivacyActivity consent = Robolectric.buildActivity(SharePrivacyActivity.class,
                shareIntent(SharePrivacyActivity.class)).setup().get();
        assertEquals(app.getString(R.string.share_sdk_business_main_title), text(consent, R.id.tv_privacy_app_main_title));
        consent.findViewById(R.id.btn_action).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(consent).getResultCode());

        // Channels are narrowed to QR code and family. The family list makes 1001 the organizer
        // and 1002 a sharer.
        server.store.put(null, "share/" + APP + "/channels", "qrcode,family");
        server.store.put(null, "share/family/1001", new JSONArray()
                .put(new JSONObject().put("userId", "1001").put("role", "Organizer"))
                .put(new JSONObject().put("userId", "1002").put("role", "Sharer")).toString());
        ShareEntranceActivity entrance = start(ShareEntranceActivity.class, shareIntent(ShareEntranceActivity.class));
        ShareEntranceFragment fragment = (ShareEntranceFragment) entrance.getSupportFragmentManager()
                .findFragmentByTag(ShareEntranceFragment.class.getName());
        // The QR way asks for confirmation, then starts the QR page with a link under this
        // server's invitation path.
        fragment.onPreferenceClick(fragment.findPreference("pref_invite_way_qr_code"));
        click(org.robolectric.shadows.ShadowDialog.getLatestDialog(), android.content.DialogInterface.BUTTON_POSITIVE);
        runUntil(() -> shadowOf(entrance).peekNextStartedActivityForResult() != null);
        Intent qrCode = shadowOf(entrance).getNextStartedActivityForResult().intent;
        assertTrue(qrCode.getStringExtra("share_qr_code_link").startsWith(server.url() + "/share/invitation/"));
        InviteByQrCodeActivity qrPage = Robolectric.buildActivity(InviteByQrCodeActivity.class, qrCode).setup().get();
        // Idles so the QR page's posted work runs. The page must still be open afterwards.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(qrPage.isFinishing());

        // The family way starts the member list at once, with no dialog, so the started intent is
        // read directly.
        fragment.onPreferenceClick(fragment.findPreference("pref_invite_family_member"));
        Intent family = shadowOf(entrance).getNextStartedActivityForResult().intent;
        assertEquals(InviteShareMemberActivity.class.getName(), family.getComponent().getClassName());
        InviteShareMemberActivity members = start(InviteShareMemberActivity.class, family);
        InviteShareMemberFragment list = (InviteShareMemberFragment) members.getSupportFragmentManager()
                .findFragmentByTag(InviteShareMemberFragment.class.getName());
        PreferenceGroup users = list.findPreference("pref_category_user_list");
        // Both family members are listed, and the first, the signed-in user, is disabled.
        assertEquals(2, users.getPreferenceCount());
        ShareUserPreference bob = (ShareUserPreference) users.getPreference(1);
        assertEquals("Bob", bob.getTitle());
        assertFalse(users.getPreference(0).isEnabled());
        // Checks the second member and sends the invitation.
        bob.setChecked(true);
        list.sendInvitation();
        runUntil(() -> shadowOf(members).peekNextStartedActivityForResult() != null);
        Intent result = shadowOf(members).getNextStartedActivityForResult().intent;
        assertEquals(InviteResultActivity.class.getName(), result.getComponent().getClassName());
        // a family member shares at once
        assertTrue(result.getBooleanExtra("share_low_risk", false));
        // The share exists immediately with value 1, which matches the permission checked by
        // default in shareIntent().
        assertEquals("1", server.store.get(null, "share/" + APP + "/sharing/1001/location/1001/1002"));
    }
}
