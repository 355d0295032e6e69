/*
 * Hosts ContactInviteResultFragment in the activity's content area. start packs the succeeded and
 * failed contact strings into the intent under two fixed keys and launches for a result, so the
 * calling fragment's onActivityResult receives the request code it passed.
 */
package com.miui.cloudservice.ui.sharesdk;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.miui.cloudservice.stat.StatAppCompatActivity;

import java.util.ArrayList;

public class ContactInviteResultActivity extends StatAppCompatActivity {

    public static void start(Fragment fragment, ArrayList<String> succeeded, ArrayList<String> fails, int requestCode) {
        Intent intent = new Intent(fragment.getActivity(), ContactInviteResultActivity.class);
        intent.putStringArrayListExtra("share_contact_invite_success", succeeded);
        intent.putStringArrayListExtra("share_contact_invite_fail", fails);
        fragment.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FragmentManager fragmentManager = getSupportFragmentManager();
        String tag = ContactInviteResultFragment.class.getName();
        // After recreation the fragment manager restores the fragment under this class-name tag.
        // It is therefore added only when absent, because adding it again would stack a second
        // copy.
        ContactInviteResultFragment fragment = (ContactInviteResultFragment) fragmentManager.findFragmentByTag(tag);
        if (fragment == null) {
            fragment = new ContactInviteResultFragment();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            // The fragment fills the activity's content area.
            transaction.add(android.R.id.content, fragment, tag);
            transaction.commit();
        }
    }

    @Override
    public String getPageName() {
        // Fixed page name handed back to the stat base class.
        return "ContactInviteResultActivity";
    }
}
