/*
 * A radio-button preference row for one user, built from a custom layout and widget. setUserInfo
 * stores the profile and derives the title from the nickname and the summary from either a family
 * role or the user id. Each bind loads the avatar through Picasso, unless the same URL was already
 * requested for that image view. It then shows either an "already shared" or "already invited"
 * label, or a check mark while the row is checked. Every setter calls notifyChanged so the row is
 * rebound with the new state.
 */
package com.miui.cloudservice.ui.sharesdk;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.preference.PreferenceViewHolder;

import com.miui.cloudservice.R;
import com.miui.cloudservice.sharing.model.FamilyMember;
import com.miui.cloudservice.sharing.model.UserProfile;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import miuix.preference.RadioButtonPreference;

public class ShareUserPreference extends RadioButtonPreference {
    /**
     * Must be set through setUserInfo before the row is bound, because onBindViewHolder reads
     * userInfo.iconUrl without a null check.
     */
    private UserProfile userInfo;
    private boolean isAlreadyShared = false;
    private boolean isAlreadyInvited = false;

    public ShareUserPreference(Context context) {
        super(context);
        initLayouts();
    }

    /**
     * The layouts must contain the tv_user_info_extra and iv_user_info_checked views, because
     * onBindViewHolder looks them up by id and uses them without null checks.
     */
    private void initLayouts() {
        setLayoutResource(R.layout.preference_user_info);
        setWidgetLayoutResource(R.layout.preference_widget_user_info);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);

        ImageView iconImg = (ImageView) holder.itemView.findViewById(android.R.id.icon);
        iconImg.setVisibility(View.VISIBLE);
        String iconUrl = userInfo.iconUrl;
        if (!TextUtils.isEmpty(iconUrl)) {
            // The tag holds the URL already requested, so the same avatar is not loaded again.
            if (!iconUrl.equals(iconImg.getTag())) {
                iconImg.setTag(iconUrl);

                RequestCreator requestCreator = Picasso.get().load(iconUrl);
                requestCreator.placeholder(R.drawable.contact_avatar_default);
                requestCreator.error(R.drawable.contact_avatar_default);
                requestCreator.transform(new CircleAvatarTransformation(this));
                requestCreator.into(iconImg,
                        new ShareImageLoadCallback(this, iconImg));
            }
        } else {
            // Clearing the tag means a later non-empty URL, even one loaded before, is requested
            // again instead of being skipped by the tag comparison.
            iconImg.setTag(null);
            iconImg.setImageResource(R.drawable.contact_avatar_default);
        }

        TextView extraTxt = (TextView) holder.itemView.findViewById(R.id.tv_user_info_extra);
        ImageView checkImg = (ImageView) holder.itemView.findViewById(R.id.iv_user_info_checked);

        // The check mark follows isChecked only when neither flag is set; a shared or invited user
        // shows the label and never shows a check mark.
        if (!isAlreadyShared && !isAlreadyInvited) {
            extraTxt.setVisibility(View.GONE);
            checkImg.setVisibility(isChecked() ? View.VISIBLE : View.GONE);
        } else {
            extraTxt.setVisibility(View.VISIBLE);
            // If both flags are true, the already-shared text wins.
            extraTxt.setText(isAlreadyShared ? R.string.share_sdk_user_info_already_shared
                    : R.string.share_sdk_user_info_already_invited);
            checkImg.setVisibility(View.GONE);
        }
    }

    public void setUserInfo(UserProfile userInfo) {
        this.userInfo = userInfo;
        // A null nickname gives an empty title rather than a null one.
        setTitle(this.userInfo.nickname == null ? "" : this.userInfo.nickname);

        // For example, an organizer gets the role format string filled with the organizer text,
        // while any other family member gets it filled with the sharer text. A plain UserProfile
        // shows its userId instead.
        if (userInfo instanceof FamilyMember) {
            String member = ((FamilyMember)userInfo).isOrganizer() ? getContext().getString(R.string.share_sdk_user_info_role_organizer)
                    : getContext().getString(R.string.share_sdk_user_info_role_sharer);

            setSummary(getContext().getString(R.string.share_sdk_user_info_role_format,
                    member));
        } else {
            setSummary(userInfo.userId);
        }

        // Rebinds the row so the avatar and text follow the new profile.
        notifyChanged();
    }

    public void setAlreadyShared(boolean alreadyShared) {
        isAlreadyShared = alreadyShared;
        notifyChanged();

    }

    public void setAlreadyInvited(boolean alreadyInvited) {
        isAlreadyInvited = alreadyInvited;
        notifyChanged();
    }
}
