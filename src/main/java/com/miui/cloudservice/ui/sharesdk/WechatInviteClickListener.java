/*
 * Shares a public invitation through the fragment's share helper. The title and description are
 * read by name from the business context, the description is formatted with the account's display
 * name, and the link comes from the loaded invitation info.
 */
package com.miui.cloudservice.ui.sharesdk;

import android.view.View;
import android.widget.Toast;

import com.miui.cloudservice.R;
import com.miui.cloudservice.util.CloudHelper;
import com.miui.cloudservice.util.ResourceUtils;

class WechatInviteClickListener implements View.OnClickListener {
    final InvitationInfoFragment fragment;

    WechatInviteClickListener(InvitationInfoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // The link read below depends on the invitation info being loaded; bindInvitationInfo
        // attaches this listener only after both results have arrived. When the helper is disabled
        // or unsupported, a not-installed toast is shown instead.
        if (fragment.wechatShareHelper.isEnabled() && fragment.wechatShareHelper.isSupported()) {
            String name = CloudHelper.getAccountDisplayName(fragment.hostActivity);
            fragment.wechatShareHelper.report(fragment.hostActivity,
                    ResourceUtils.getStringByName(fragment.businessContext,
                            "share_sdk_business_wechat_invite_title"),
                    String.format(ResourceUtils.getStringByName(fragment.businessContext,
                            "share_sdk_business_wechat_invite_description"), name),
                    fragment.invitationInfoTask.invitationInfo.publicInvitation.link);
        } else {
            Toast.makeText(fragment.hostActivity, R.string.share_weixin_not_installed,
                    Toast.LENGTH_SHORT).show();
        }
    }
}
