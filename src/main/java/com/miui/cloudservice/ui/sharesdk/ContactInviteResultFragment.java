/*
 * Shows the outcome of contact invitations. Two string lists from the host activity's intent fill
 * a success category and a failure category with one text row per contact, and the section for an
 * empty list is hidden. Rows are added in onCreateView, after onCreatePreferences has loaded the
 * XML and before super builds the list view.
 */
package com.miui.cloudservice.ui.sharesdk;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.preference.PreferenceCategory;

import com.miui.cloudservice.R;
import com.miui.cloudservice.stat.StatPreferenceFragment;

import java.util.ArrayList;

import miuix.preference.TextPreference;

public class ContactInviteResultFragment extends StatPreferenceFragment {
    @Override
    public void onCreatePreferences(Bundle bundle, String rootKey) {
        addPreferencesFromResource(R.xml.contact_invite_result_preference);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        PreferenceCategory successCategory = (PreferenceCategory) findPreference("pref_category_send_success");
        // The failure section has a separate title category. Its visibility controls the section,
        // while the rows go into failedCategory.
        PreferenceCategory failedTitleCategory = (PreferenceCategory) findPreference("pref_category_title_send_fail");
        PreferenceCategory failedCategory = (PreferenceCategory) findPreference("pref_category_send_fail");

        ArrayList<String> inviteesSuccess = hostActivity.getIntent().getStringArrayListExtra("share_contact_invite_success");
        ArrayList<String> inviteesFail = hostActivity.getIntent().getStringArrayListExtra("share_contact_invite_fail");
        // An empty success list hides the category instead of showing an empty header.
        if (inviteesSuccess.isEmpty()) {
            successCategory.setVisible(false);
        } else {
            successCategory.setVisible(true);
            for (String contact : inviteesSuccess) {
                TextPreference textPreference = new TextPreference(hostActivity);
                textPreference.setLayoutResource(R.layout.miuix_preference_text);
                textPreference.setTitle(contact);
                successCategory.addPreference(textPreference);
            }
        }
        if (inviteesFail.isEmpty()) {
            failedTitleCategory.setVisible(false);
        } else {
            failedTitleCategory.setVisible(true);
            for (String contact : inviteesFail) {
                TextPreference textPreference = new TextPreference(hostActivity);
                textPreference.setLayoutResource(R.layout.miuix_preference_text);
                textPreference.setTitle(contact);
                failedCategory.addPreference(textPreference);
            }
        }
        // The preference tree is complete by now, so the list view built here includes every added
        // row.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected String getStatPageName() {
        return "ContactInviteResultFragment";
    }
}
