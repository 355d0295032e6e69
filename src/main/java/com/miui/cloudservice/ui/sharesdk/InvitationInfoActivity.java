/*
 * Hosts InvitationInfoFragment in the activity's content area and takes no extras of its own. The
 * fragment is added only when the fragment manager holds none under its class-name tag, so after
 * recreation the restored instance is reused instead of being duplicated. getPageName supplies the
 * fixed stat page name.
 */
package com.miui.cloudservice.ui.sharesdk;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.miui.cloudservice.stat.StatAppCompatActivity;

public class InvitationInfoActivity extends StatAppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FragmentManager fragmentManager = getSupportFragmentManager();
        String tag = InvitationInfoFragment.class.getName();
        InvitationInfoFragment fragment = (InvitationInfoFragment) fragmentManager.findFragmentByTag(tag);
        if (fragment == null) {
            fragment = new InvitationInfoFragment();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(android.R.id.content, fragment, tag);
            transaction.commit();
        }
    }

    @Override
    public String getPageName() {
        return "InvitationInfoActivity";
    }
}
