/*
 * Renders a list of benefit rows, each with an icon, a title and an optional subtitle, inside one
 * container of a non-selectable preference. setBenefits stores a copy of the list and asks for a
 * rebind only when the contents or the icon mode differ from what is held. On bind, child rows are
 * reused, inflated or removed so their count matches the list, and then each row is filled. Icons
 * come from a URL, from a resource id given as digits, or from a default drawable. Images loaded
 * through ImageLoader are scaled to the benefit icon size.
 */
package com.miui.cloudservice.ui.preference;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import com.miui.cloudservice.R;

import style.Styleable;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import imageloader.ImageLoader;
import imageloader.ImageTransform;

import logging.Logger;

public class UpgradeBenefitsPreference extends Preference implements Styleable {
    private ImageTransform avatarTransform;
    /**
     * When true, a digits-only icon reference is set directly as a resource; when false it goes
     * through ImageLoader with the scaling transform.
     */
    private boolean isLocalIcon;

    /**
     * Immutable value; equality over all three fields lets setBenefits skip identical updates.
     */
    public static class Benefit {
        public final String title;
        public final String subtitle;
        public final String iconUrl;

        public Benefit(String title, String subtitle, String iconUrl) {
            this.title = title;
            this.subtitle = subtitle;
            this.iconUrl = iconUrl;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) return true;
            if (!(obj instanceof Benefit)) return false;

            Benefit other = (Benefit) obj;
            // TextUtils.equals treats two nulls as equal, so benefits with missing fields still
            // compare.
            return TextUtils.equals(title, other.title) &&
                    TextUtils.equals(subtitle, other.subtitle) &&
                    TextUtils.equals(iconUrl, other.iconUrl);
        }

        @Override
        public int hashCode() {
            return Objects.hash(title, subtitle, iconUrl);
        }
    }

    /**
     * After any setBenefits call this is a fresh list, empty when null was passed.
     */
    private List benefits = new ArrayList<>();

    public UpgradeBenefitsPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutResource(R.layout.upgrade_benefits_preference);
        setSelectable(false);
    }

    private void bindBenefit(View view, Benefit benefit) {
        ImageView icon = view.findViewById(R.id.benefit_icon);
        TextView title = view.findViewById(R.id.benefit_title);
        TextView subtitle = view.findViewById(R.id.benefit_subtitle);
        title.setText(benefit.title);

        // A null or empty subtitle hides that line so the title stands alone.
        if (TextUtils.isEmpty(benefit.subtitle)) {
            subtitle.setVisibility(View.GONE);
        } else {
            subtitle.setVisibility(View.VISIBLE);
            subtitle.setText(benefit.subtitle);
        }

        loadIcon(icon, benefit.iconUrl);
    }
    private void loadIcon(ImageView iconView, String iconRef) {
        if (TextUtils.isEmpty(iconRef)) {
            iconView.setImageResource(R.drawable.upgrade_benefit_default_icon);
            return;
        }
        // Trimming comes after the emptiness check: "   " trims to "", which isDigitsOnly accepts
        // and parseInt rejects, so the default icon is shown.
        String ref = iconRef.trim();
        // Any reference starting with "http", "https" included, is loaded as a URL.
        if (ref.startsWith("http")) {
            loadUrlIcon(ref, iconView);
            return;
        }
        if (TextUtils.isDigitsOnly(ref)) {
            int resId;
            try {
                resId = Integer.parseInt(ref);
            } catch (NumberFormatException e) {
                iconView.setImageResource(R.drawable.upgrade_benefit_default_icon);
                return;
            }
            if (isLocalIcon) {
                iconView.setImageResource(resId);
            } else {
                loadResourceIcon(resId, iconView);
            }
            return;
        }
        // Any other reference, such as a plain name, gets the default icon.
        iconView.setImageResource(R.drawable.upgrade_benefit_default_icon);
    }

    private void loadUrlIcon(String url, ImageView imageView) {
        ImageLoader.with(getContext())
                .load(url)
                .transform(getAvatarTransform())
                .into(imageView);
    }

    private void loadResourceIcon(int resId, ImageView imageView) {
        ImageLoader.with(getContext())
                .load(resId)
                .transform(getAvatarTransform())
                .into(imageView);
    }

    private ImageTransform getAvatarTransform() {
        if (avatarTransform == null) {
            // Built once and reused; it is given the application context rather than the
            // preference's own context.
            avatarTransform = createAvatarTransform(getContext().getApplicationContext());
        }
        return avatarTransform;
    }

    private ImageTransform createAvatarTransform(Context context) {
        return new ImageTransform() {
            @Override
            public Bitmap transform(Bitmap bitmap) {
                Bitmap scaled = Bitmap.createScaledBitmap(bitmap,
                        context.getResources().getDimensionPixelSize(R.dimen.benefit_icon_width),
                        context.getResources().getDimensionPixelSize(R.dimen.benefit_icon_height), true);
                // createScaledBitmap can return the input when it already has the target size, so
                // the input is recycled only when a new bitmap was made.
                if (scaled != bitmap) {
                    bitmap.recycle();
                }
                return scaled;
            }

            @Override
            public String getKey() {
                // The key includes both target sizes, so results scaled to different sizes are
                // kept apart.
                return "scaledAvatar_" + context.getResources().getDimensionPixelSize(R.dimen.benefit_icon_width) + "_" + context.getResources().getDimensionPixelSize(R.dimen.benefit_icon_height);
            }
        };
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        LinearLayout container = (LinearLayout) holder.findViewById(R.id.benefits_container);
        int currentCount = container.getChildCount();
        int targetCount = benefits == null ? 0 : benefits.size();
        LayoutInflater inflater = LayoutInflater.from(getContext());

        // Existing rows are reused. For example, 1 row and 4 benefits inflates 3 more, while 5
        // rows and 3 benefits removes the last 2 below.
        for (int i = currentCount; i < targetCount; i++) {
            container.addView(inflater.inflate(R.layout.upgrade_benefit_item, container, false));
        }

        if (currentCount > targetCount) {
            container.removeViews(targetCount, currentCount - targetCount);
        }

        for (int j = 0; j < targetCount; j++) {
            bindBenefit(container.getChildAt(j), (Benefit) benefits.get(j));
        }
    }

    @Override
    public boolean shouldDisableDependents() {
        // Reports that preferences depending on this one should be disabled.
        return true;
    }

    @Override
    public boolean isSelectable() {
        return false;
    }

    public void setBenefits(List benefits, boolean isLocalIcon) {
        if (!isSameBenefits(this.benefits, benefits) || this.isLocalIcon != isLocalIcon) {
            // Copying means later changes to the caller's list do not show up without another
            // setBenefits call.
            this.benefits = benefits != null ? new ArrayList(benefits) : new ArrayList();
            this.isLocalIcon = isLocalIcon;
            notifyChanged();
        } else {
            Logger.debug("same Benefit! return!");
        }
    }

    /**
     * Order matters: the same benefits in a different order count as a change. Two null lists are
     * equal by the first check.
     */
    private boolean isSameBenefits(List source, List target) {
        if (source == target) {
            return true;
        }

        if (source == null || target == null) {
            return false;
        }

        if (source.size() != target.size()) {
            return false;
        }

        for (int i = 0; i < source.size(); i++) {
            if (!((Benefit) source.get(i)).equals(target.get(i))) {
                return false;
            }
        }

        return true;
    }
}
