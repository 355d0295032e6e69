/*
 * A preference row that shows a title, a summary and an avatar loaded from a URL. Each bind forces
 * the icon view visible and, when a URL has been set, loads it through Picasso with the default
 * contact avatar as both placeholder and error image, passing the result through a transform built
 * from this preference. With no URL the default avatar is shown directly. setAvatarUrl calls
 * notifyChanged, so the row is rebound and the new image is requested.
 */
package com.miui.cloudservice.ui.sharesdk;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import androidx.preference.PreferenceViewHolder;

import com.miui.cloudservice.R;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import miuix.preference.TextPreference;

public class QrCodeUserInfoPreference extends TextPreference {
    /**
     * Null means no image to load, so the default avatar drawable is used when the row is bound.
     */
    private String avatarUrl = null;

    public QrCodeUserInfoPreference(Context context) {
        super(context);
    }

    public QrCodeUserInfoPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public QrCodeUserInfoPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);

        ImageView avatar = (ImageView) holder.itemView.findViewById(android.R.id.icon);
        avatar.setVisibility(View.VISIBLE);

        if (avatarUrl != null) {
            RequestCreator requestCreator = Picasso.get().load(avatarUrl);
            requestCreator.placeholder(R.drawable.contact_avatar_default);
            requestCreator.error(R.drawable.contact_avatar_default);
            requestCreator.transform(new QrCodeCircleAvatarTransform(this));
            requestCreator.into(avatar);
        } else {
            avatar.setImageResource(R.drawable.contact_avatar_default);
        }
    }

    public void setInviteTitle(String title) {
        setTitle(title);
    }

    public void setDescription(String description) {
        setSummary(description);
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
        // Rebinding the row is what triggers the Picasso request for the new URL.
        notifyChanged();
    }
}
