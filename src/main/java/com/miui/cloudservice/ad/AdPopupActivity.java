/*
 * A popup screen that shows one ad image, with no open or close animation. While the image loads,
 * an animated placeholder plays and the close button stays hidden. PopupImageCallback shows that
 * button and stops the animation once loading succeeds or fails. Tapping the image opens the ad
 * and closes the popup.
 */
package com.miui.cloudservice.ad;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimatedVectorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.miui.cloudservice.R;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

public class AdPopupActivity extends Activity {
    public static void start(Activity activity, AdInfo adInfo) {
        Intent intent = new Intent(activity, AdPopupActivity.class);
        intent.putExtra("param_ad_info", adInfo);

        activity.startActivity(intent);
        // Passing 0, 0 turns off the opening transition; finish does the same for the exit.
        activity.overridePendingTransition(0, 0);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ad_popup_view_layout);

        // The ad extra is required: its imageUrl is dereferenced below without a null check.
        AdInfo adInfo = getIntent().getParcelableExtra("param_ad_info");

        ImageView closeIv = findViewById(R.id.ad_popup_close_iv);
        // The close button is shown only once loading ends, by PopupImageCallback, which receives
        // this button.
        closeIv.setVisibility(View.GONE);
        closeIv.setOnClickListener(new PopupCloseListener(this));

        ImageView imageView = findViewById(R.id.ad_popup_iv);
        imageView.setOnClickListener(new PopupClickListener(this, adInfo));

        AnimatedVectorDrawable drawable =
                (AnimatedVectorDrawable) getDrawable(R.drawable.anim_ad_popup_loading);
        // Starts here and runs until PopupImageCallback stops it.
        drawable.start();

        RequestCreator request = Picasso.get().load(adInfo.imageUrl);
        request.placeholder(drawable);
        // The error drawable replaces the placeholder if the image cannot be loaded.
        request.error(R.drawable.vector_ad_popup_loading_error);
        request.into(imageView, new PopupImageCallback(this, closeIv, drawable));
    }
}
