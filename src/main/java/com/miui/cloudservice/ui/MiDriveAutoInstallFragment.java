/*
 * Shows a looping three-page guide for the drive app and one action button whose label and click
 * handler follow installStatus. An install click either installs a local APK or runs a background
 * task whose listener receives auth info, which openMarketDownload turns into a market link that
 * starts the download. A broadcast receiver, registered in onCreate and unregistered in onDestroy,
 * copies market result codes into installStatus and refreshes the button. onResume also marks the
 * app installed when it is already present.
 */
package com.miui.cloudservice.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.miui.cloudservice.R;
import com.miui.cloudservice.cloudcontrol.CloudControlTask;
import com.miui.cloudservice.sharing.MiDriveAuthInfo;
import com.miui.cloudservice.stat.StatFragment;
import com.miui.cloudservice.util.MiDriveHelper;

import java.lang.ref.WeakReference;

public class MiDriveAutoInstallFragment extends StatFragment implements ViewPager.OnPageChangeListener {

    private AutoScrollViewPager viewPager;
    private LinearLayout pointContainer;
    private Button actionButton;

    private MarketInstallReceiver installReceiver;
    /**
     * Obtained in onCreate after the market SDK context holder is given the application context;
     * only openMarketDownload uses it.
     */
    private com.market.sdk.MarketApi marketApi;
    private MiDriveLoadTask loadTask;
    /**
     * Kept as a field because the task holds its listener only through a WeakReference; without
     * this strong reference the callback could be collected before the task finishes.
     */
    private MiDriveLoadTask.MiDriveLoadListener loadCallback;

    /**
     * The three arrays are parallel and read with the same page index, so they must keep equal
     * lengths.
     */
    private int[] guideImages = new int[] {
            R.drawable.midrive_guide1,
            R.drawable.midrive_guide2,
            R.drawable.midrive_guide3,
    };

    private int[] guideTitles = new int[] {
            R.string.midrive_guide1_title,
            R.string.midrive_guide2_title,
            R.string.midrive_guide3_title
    };

    private int[] guideDescs = new int[] {
            R.string.midrive_guide1_desc,
            R.string.midrive_guide2_desc,
            R.string.midrive_guide3_desc
    };

    /**
     * Index of the dot currently painted blue; it starts at 0 to match the dot colored in
     * initViewPager.
     */
    private int currentPoint;

    /**
     * Values 1 and 4 get their own button states; 0, -2, -3 and any other value fall to the
     * install state.
     */
    private int installStatus = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        com.market.sdk.b.ContextHolder.setContext(this.hostActivity.getApplicationContext());
        this.marketApi = com.market.sdk.MarketManager.getInstance().getApi();

        installReceiver = new MarketInstallReceiver();
        IntentFilter filter = new IntentFilter("com.xiaomi.market.DOWNLOAD_INSTALL_RESULT");
        // Registration lasts from onCreate to onDestroy, so results that arrive while the fragment
        // is paused still update installStatus.
        this.hostActivity.registerReceiver(installReceiver, filter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle savedInstanceState) {
        View contentView = LayoutInflater.from(this.hostActivity)
                .inflate(R.layout.fragment_normal_guide_layout, group, false);
        actionButton = contentView.findViewById(R.id.btn_action);
        actionButton.setText(R.string.midrive_guide_btn_install);
        initViewPager(contentView);
        return contentView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Also drops the pending load task before removing the receiver that onCreate registered.
        cancelLoadTask();
        this.hostActivity.unregisterReceiver(installReceiver);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        stopViewPagerScroll();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Status is refreshed before the button is redrawn, so an install that finished while the
        // fragment was hidden shows on return.
        refreshInstallStatus();
        updateActionButton();
    }

    private void updateActionButton() {
        switch (installStatus) {
            case 1: // installing
                actionButton.setEnabled(false);
                actionButton.setText(R.string.midrive_guide_btn_installing);
                // Clearing the listener and disabling the button keeps repeated taps from starting
                // a second install while one is running.
                actionButton.setOnClickListener(null);
                break;
            case 4: // installed
                actionButton.setEnabled(true);
                actionButton.setText(R.string.midrive_guide_btn_installed);
                actionButton.setOnClickListener(new MiDriveInstalledClickListener(this));
                break;
            default:
                actionButton.setEnabled(true);
                actionButton.setText(R.string.midrive_guide_btn_install);
                actionButton.setOnClickListener(new MiDriveInstallClickListener(this));
                break;
        }
    }

    private void stopViewPagerScroll() {
        if (viewPager != null) {
            viewPager.stopAutoScroll();
        }
    }

    /**
     * 启动任务以获取应用商店下载所需的 nonce 和签名
     */
    private void startLoadTask() {
        // Any earlier task is cancelled first, so at most one load task is tracked at a time.
        cancelLoadTask();
        loadCallback = new MiDriveLoadCallback(this);
        loadTask = new MiDriveLoadTask(this.hostActivity, loadCallback);
        loadTask.executeOnExecutor(CloudControlTask.executor, new Void[0]);
    }

    private void cancelLoadTask() {
        if (loadTask != null) {
            // cancel(false) does not interrupt work already running; dropping the reference makes
            // the next start build a fresh task.
            loadTask.cancel(false);
            loadTask = null;
        }
    }

    private void initViewPager(View contentView) {
        viewPager = contentView.findViewById(R.id.vp_auto_scroll);
        viewPager.addOnPageChangeListener(this);

        LinearLayout pointGroup = contentView.findViewById(R.id.ll_guide_white_point);
        pointContainer = pointGroup;
        // The first dot is painted blue here to match currentPoint 0 and the initial page.
        pointGroup.getChildAt(0).setBackgroundResource(R.drawable.point_blue);
        PagerAdapter adapter = new GuidePagerAdapter(guideImages.length);
        viewPager.setAdapter(adapter);

        viewPager.setCurrentItem(0);
        viewPager.setInterval(4000L);
        viewPager.setBorderAnimation(false);
        viewPager.startAutoScroll(2000);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        updatePointIndicator(position);
    }

    private void updatePointIndicator(int index) {
        // Pager positions run far past the page count, so they are folded back: position 7 with
        // three images gives dot 1. The dot that was blue before is reset to white.
        int realIndex = index % guideImages.length;
        pointContainer.getChildAt(currentPoint).setBackgroundResource(R.drawable.point_white);
        (pointContainer.getChildAt(realIndex)).setBackgroundResource(R.drawable.point_blue);
        currentPoint = realIndex;
    }

    private void loadMarketStatus() {
        startLoadTask();
    }

    final void onInstallClick() {
        // When a local APK is present, the network load and market link are skipped entirely.
        if (MiDriveHelper.isLocalMiDriveApkPresent()) {
            MiDriveHelper.installMiDriveApk(this.hostActivity);
        } else {
            loadMarketStatus();
        }
    }

    private void refreshInstallStatus() {
        if (MiDriveHelper.isMiDriveFamilyInstalled(this.hostActivity)) {
            // The status is only ever raised to 4; when the app is absent, the last value from the
            // market broadcast is kept.
            installStatus = 4;
        }
    }

    void openMarketDownload(MiDriveAuthInfo authInfo) {
        // The nonce and appSignature from the loaded auth info are sent with startDownload=true,
        // so the market begins the download from this link.
        Uri.Builder builder = Uri.parse("market://details/detailfloat").buildUpon();
        builder.appendQueryParameter("id", "com.miui.newmidrive");
        builder.appendQueryParameter("nonce", authInfo.nonce);
        builder.appendQueryParameter("ref", "cloudservice_auto_download_newmidrive");
        builder.appendQueryParameter("startDownload", "true");
        builder.appendQueryParameter("appClientId", "YOUR_APP_CLIENT_ID");
        builder.appendQueryParameter("senderPackageName", this.hostActivity.getPackageName());
        builder.appendQueryParameter("overlayPosition", "1");
        builder.appendQueryParameter("appSignature", authInfo.appSignature);
        builder.appendQueryParameter("show_cta", "true");
        this.marketApi.openStoreLink(builder.build().toString());
    }

    @Override
    protected String getStatPageName() {
        return "MiDriveAutoInstallFragment";
    }

    /**
     * Results go through a weakly held listener, so a result that arrives after the listener is
     * gone is dropped without notice.
     */
    public static class MiDriveLoadTask extends CloudControlTask {

        public MiDriveLoadTask(Context context, MiDriveLoadListener listener) {
            super(context);
            this.listenerRef = new WeakReference<>(listener);
        }

        @Override
        public void onSuccess(MiDriveAuthInfo data) {
            MiDriveLoadListener listener = listenerRef.get();
            if (listener != null) {
                listener.onLoadSucceeded(data);
            }
        }

        @Override
        public void onFailure() {
            MiDriveLoadListener listener = listenerRef.get();
            if (listener != null) {
                listener.onLoadFailed();
            }
        }

        interface MiDriveLoadListener {

            void onLoadSucceeded(MiDriveAuthInfo authInfo);

            void onLoadFailed();
        }

        private WeakReference<MiDriveLoadListener> listenerRef;
    }

    private class GuidePagerAdapter extends PagerAdapter {
        public GuidePagerAdapter(int pageCount) {
            this.pageCount = pageCount;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            GuideView view = new GuideView(container.getContext());
            // getCount returns Integer.MAX_VALUE so the pager can keep scrolling forward; each
            // position maps back to a page, so position 5 with pageCount 3 shows the third guide.
            int pos = position % pageCount;
            view.setImageView(guideImages[pos]);
            view.setTitle(getString(guideTitles[pos]));
            view.setDesc(getString(guideDescs[pos]));
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return Integer.MAX_VALUE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        private int pageCount;
    }

    private class MarketInstallReceiver extends BroadcastReceiver {
        private MarketInstallReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing errorCode reads as 0, which matches none of the handled codes and is only
            // logged.
            int code = intent.getIntExtra("errorCode", 0);
            miui.cloud.common.XLogger.logd(
                    "MiDriveAutoInstallFragment",
                    "receive broadcast from market, code: " + code);
            // Only these four codes change installStatus. -2 and -3 fall to the default button
            // state, which re-enables install, and they also show the busy-or-network toast.
            if (code == 1 || code == 4 || code == -2 || code == -3) {
                installStatus = code;
                updateActionButton();
                if (code == -2 || code == -3) {
                    Toast.makeText(hostActivity, R.string.system_busy_or_network_error,
                            Toast.LENGTH_SHORT).show();
                }
                if (code == 4) {
                    // On code 4 the drive app is opened right away, as well as switching the
                    // button to its installed state.
                    MiDriveHelper.openMiDriveFamily(context);
                }
            }
        }
    }
}
