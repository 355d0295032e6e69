/*
 * Shows the first banner of a BannerInfo as a rounded-corner image loaded with Picasso, and acts
 * on taps by the banner's click type. setBanners starts the load, or hides the view when there is
 * no wide image URL. BannerLoadCallback shows the container and attaches the click listener only
 * after the image loads, and hides it on error. The callback holds the view weakly, so a pending
 * load does not keep a detached view alive. handleClickEvent either starts an activity from a URI
 * intent or opens WXEntryActivity with the URL. In both cases it then records a stat event.
 */
package com.miui.cloudservice.sync.banner;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.shapes.RoundRectShape;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.miui.cloudservice.R;
import com.miui.cloudservice.stat.StatReporter;
import com.miui.cloudservice.util.CloudHelper;
import com.miui.cloudservice.util.DisplayUtils;
import com.miui.cloudservice.util.IntentUtils;
import com.miui.cloudservice.wxapi.WXEntryActivity;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Transformation;

import java.lang.ref.WeakReference;

import miui.cloud.common.XLogger;

public final class BannerView extends FrameLayout {
    private FrameLayout bannerContainer;
    private BannerImageView bannerImage;

    public BannerView(Context context) {
        super(context);
        initView();
    }

    /**
     * A null BannerInfo, an empty list or an empty or null wide URL all end in hideBanner. The
     * corner radius comes from a dimension resource in pixels.
     */
    public void setBanners(BannerInfo banners) {
        BannerInfo.Banner banner = getFirstBanner(banners);
        String wideImageUrl = "";
        if (banner != null) {
            wideImageUrl = banner.getPicUrlWide();
        }

        if (!TextUtils.isEmpty(wideImageUrl)) {
            int radius = getContext().getResources().getDimensionPixelSize(R.dimen.brivator_banner_corner_radius);
            RequestCreator request = Picasso.get().load(wideImageUrl);
            request.transform(new RoundCornerTransformation(radius));
            request.into(this.bannerImage, new BannerLoadCallback(this, banner));
        } else {
            hideBanner();
        }
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.preference_bannerview, this);
        this.bannerContainer = findViewById(R.id.fl_banner);
        this.bannerImage = findViewById(R.id.iv_banner);
    }

    /**
     * A null banner does nothing. For "Intent", the content is parsed as a URI and the action is
     * applied only when non-empty. Any failure to start it is caught and printed instead of
     * crashing. Click types other than "Intent" and "Web" start nothing but are still counted. A
     * "Web" VIP URL gets the force-split mark only on tablet or multi-display, from an Activity
     * whose own intent carries the force-split flag.
     */
    final void handleClickEvent(Context context, BannerInfo.Banner banner) {
        if (banner == null) {
            return;
        }

        XLogger.debug("BannerView", "handleClickEvent()");
        String clickType = banner.getClickType();
        String clickContent = banner.getClickContent();
        String clickAction = banner.getClickAction();
        if ("Intent".equals(clickType)) {
            try {
                Uri localIntentUri = Uri.parse(clickContent);
                Intent intent = new Intent((String) null, localIntentUri);
                if (!TextUtils.isEmpty(clickAction)) {
                    intent.setAction(clickAction);
                }

                context.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if ("Web".equals(clickType)) {
            Bundle bundle = new Bundle();
            bundle.putString("com.miui.sdk.hybrid.extra.URL", clickContent);
            Intent intent = new Intent(context, WXEntryActivity.class);
            intent.setPackage(context.getPackageName());
            intent.putExtras(bundle);
            if (CloudHelper.isVipUrl(clickContent)) {
                if (DisplayUtils.isTabletOrMultiDisplay() && context instanceof Activity && IntentUtils.hasForceSplitFlagExtra(((Activity) context).getIntent())) {
                    IntentUtils.markForceSplit(intent);
                }
            }
            context.startActivity(intent);
        }

        StatReporter.recordEvent("category_banner", "key_banner");
    }

    /**
     * Only element 0 is ever shown; later banners are ignored.
     */
    private BannerInfo.Banner getFirstBanner(BannerInfo bannerInfo) {
        if (bannerInfo == null || bannerInfo.getBanners().size() == 0) {
            return null;
        }

        return bannerInfo.getBanners().get(0);
    }

    /**
     * The listener is cleared so that a hidden banner holding an earlier banner's click handling
     * no longer reacts.
     */
    private void hideBanner() {
        this.bannerContainer.setVisibility(View.GONE);
        this.bannerImage.setOnClickListener(null);
    }

    /**
     * The banner is kept so that the click listener created on success can reach it.
     */
    static class BannerLoadCallback implements Callback {
        final BannerInfo.Banner banner;
        private final WeakReference<BannerView> viewRef;

        public BannerLoadCallback(BannerView view, BannerInfo.Banner banner) {
            this.viewRef = new WeakReference<>(view);
            this.banner = banner;
        }

        @Override
        public void onSuccess() {
            // The view may already be collected once the load completes, and then there is nothing
            // to show.
            BannerView bannerView = this.viewRef.get();
            if (bannerView == null) {
                return;
            }
            bannerView.bannerContainer.setVisibility(View.VISIBLE);
            bannerView.bannerImage.setOnClickListener(new BannerClickListener(this, bannerView));
        }

        @Override
        public void onError(Exception e) {
            // Hides the view on load error so that no empty banner slot stays visible.
            BannerView bannerView = this.viewRef.get();
            if (bannerView == null) {
                return;
            }
            bannerView.hideBanner();
        }
    }

    private static class RoundCornerTransformation implements Transformation {
        private final int radius;

        public RoundCornerTransformation(int radius) {
            this.radius = radius;
        }

        /**
         * The source is drawn through a clamped BitmapShader into a rounded rectangle of the same
         * size, with all eight corner radii equal. Corners outside the shape stay transparent in
         * the ARGB_8888 output. Picasso's Transformation contract requires the input to be
         * recycled when a new bitmap is returned.
         */
        @Override
        public Bitmap transform(Bitmap bitmap) {
            float[] outerRadii;
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(output);
            float radius = this.radius;
            outerRadii = new float[]{radius, radius, radius, radius, radius, radius, radius, radius};
            RoundRectShape roundRectShape = new RoundRectShape(outerRadii, null, null);
            BitmapShader mBitmapShader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            Paint mPaint = new Paint();
            mPaint.setAntiAlias(true);
            mPaint.setShader(mBitmapShader);
            roundRectShape.resize(width, height);
            roundRectShape.draw(canvas, mPaint);
            bitmap.recycle();
            return output;
        }

        @Override
        public String key() {
            return "round_corner";
        }
    }
}
