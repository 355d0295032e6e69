/*
 * Click handler put on the banner image once its picture has loaded. It passes the banner held by
 * the load callback to the view's click handling.
 */
package com.miui.cloudservice.sync.banner;

import android.view.View;

class BannerClickListener implements View.OnClickListener {
    final BannerView.BannerLoadCallback banner;
    final BannerView bannerView;

    BannerClickListener(BannerView.BannerLoadCallback banner, BannerView bannerView) {
        this.banner = banner;
        this.bannerView = bannerView;
    }

    @Override
    public void onClick(View v) {
        bannerView.handleClickEvent(bannerView.getContext(), this.banner.banner);
    }
}
