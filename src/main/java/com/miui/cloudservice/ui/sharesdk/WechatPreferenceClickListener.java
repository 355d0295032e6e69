/*
 * Opens WXEntryActivity on a preference click, passing a fixed web address under the hybrid URL
 * extra key. Returning false leaves the default preference click handling in place.
 */
package com.miui.cloudservice.ui.sharesdk;

import android.content.Intent;

import androidx.preference.Preference;

import com.miui.cloudservice.wxapi.WXEntryActivity;

class WechatPreferenceClickListener implements Preference.OnPreferenceClickListener {
    final InviteShareMemberFragment settingsFragment;

    WechatPreferenceClickListener(InviteShareMemberFragment settingsFragment) {
        this.settingsFragment = settingsFragment;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        Intent intent = new Intent(settingsFragment.hostActivity, WXEntryActivity.class);
        intent.putExtra("com.miui.sdk.hybrid.extra.URL", "https://cloud.example/family?source=sharesdk");
        settingsFragment.startActivity(intent);
        return false;
    }
}
