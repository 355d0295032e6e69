/*
 * Shows a looping banner of three guide pages for location sharing and checks in the background
 * whether the find-device feature is open. Each onResume shows a cancelable progress dialog and
 * runs CheckDeviceStatusTask on a single-thread executor. When the task reports open, the fragment
 * launches ShareLocationHybridActivity with the saved source and finishes its host. onPause
 * dismisses the dialog and cancels the task, and onDestroyView stops the auto-scroll and shuts the
 * executor down.
 */
package com.miui.cloudservice.ui;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.miui.cloudservice.R;
import com.miui.cloudservice.hybrid.ShareLocationHybridActivity;
import com.miui.cloudservice.stat.StatFragment;

import java.lang.ref.WeakReference;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import miui.accounts.ExtraAccountManager;
import miui.cloud.finddevice.FindDeviceStatusManagerProvider;

public class ShareLocationGuideFragment extends StatFragment implements ViewPager.OnPageChangeListener {

    /**
     * A single worker, so status checks run one at a time; it is shut down in onDestroyView.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private miuix.appcompat.app.ProgressDialog loadingDialog;
    private CheckDeviceStatusTask statusTask;
    private Button actionButton;
    private TextView extraActionButton;
    private AutoScrollViewPager bannerPager;
    private LinearLayout pointLayout;
    /**
     * Index of the dot currently drawn blue in pointLayout, kept in 0..guideImages.length-1 by
     * updatePoint.
     */
    private int currentPoint;
    /**
     * Value of the intent_source extra read in onCreate; it stays null when the extra is absent
     * and is passed unchanged to the hybrid screen.
     */
    String source;

    /**
     * Parallel to guideTitles and guideDescriptions: page i uses entry i of all three, so the
     * arrays must keep the same length, and pointLayout needs at least that many child dots.
     */
    private int[] guideImages = {
            R.drawable.share_location_guide1,
            R.drawable.share_location_guide2,
            R.drawable.share_location_guide3,
    };

    private int[] guideTitles = {
            R.string.share_location_guide1_title,
            R.string.share_location_guide2_title,
            R.string.share_location_guide3_title,
    };

    private int[] guideDescriptions = {
            R.string.share_location_guide1_desc,
            R.string.share_location_guide2_desc,
            R.string.share_location_guide3_desc,
    };

    /**
     * Called from the status task once the feature is found open; finishing the host keeps the
     * guide from staying behind the hybrid screen.
     */
    private void openHybrid() {
        ShareLocationHybridActivity.start(this.hostActivity, this.source);
        this.hostActivity.finish();
    }

    /**
     * A new task is created on each call because an AsyncTask can be executed only once; the field
     * is overwritten, so cancelStatusTask reaches only the latest task.
     */
    private void checkDeviceStatus() {
        this.statusTask = new CheckDeviceStatusTask(this.hostActivity, this);
        this.statusTask.executeOnExecutor(this.executor, new Void[0]);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = hostActivity.getIntent();
        this.source = intent.getStringExtra("intent_source");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = LayoutInflater.from(this.hostActivity).inflate(R.layout.fragment_normal_guide_layout, container, false);

        this.actionButton = (Button) contentView.findViewById(R.id.btn_action);
        this.actionButton.setText(R.string.share_location_guide_action_btn_text);
        this.actionButton.setOnClickListener(new FindDeviceClickListener(this));

        this.extraActionButton = (TextView) contentView.findViewById(R.id.btn_extra_action);
        this.extraActionButton.setVisibility(View.VISIBLE);
        this.extraActionButton.setText(R.string.share_location_guide_extra_btn_text);
        this.extraActionButton.setOnClickListener(new ShareLocationClickListener(this));

        setupBanner(contentView);
        return contentView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // stopAutoScroll checks for a null pager, which stays null if onCreateView never ran.
        stopAutoScroll();
        this.executor.shutdown();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the screen drops the dialog and the pending check; onResume starts both again,
        // so the status is checked afresh each time the screen returns.
        dismissLoading();
        cancelStatusTask();
    }

    /**
     * Finishing returns early, so the loading dialog and status check do not start when no
     * account is signed in.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (ExtraAccountManager.getXiaomiAccount(this.hostActivity) == null) {
            this.hostActivity.finish();
            return;
        }
        showLoading();
        checkDeviceStatus();
    }

    @Override
    protected String getStatPageName() {
        return "ShareLocationGuideFragment";
    }

    private void setupBanner(View contentView) {
        this.bannerPager = (AutoScrollViewPager) contentView.findViewById(R.id.vp_auto_scroll);
        this.bannerPager.addOnPageChangeListener(this);
        this.pointLayout = (LinearLayout) contentView.findViewById(R.id.ll_guide_white_point);
        // Marks the first dot blue to match the initial item 0, because currentPoint starts at 0
        // and updatePoint recolours only on later page changes.
        this.pointLayout.getChildAt(0).setBackgroundResource(R.drawable.point_blue);
        this.bannerPager.setAdapter(new ShareLocationGuideFragment.GuidePagerAdapter(this.guideImages.length));
        this.bannerPager.setCurrentItem(0);
        this.bannerPager.setInterval(4000L);
        this.bannerPager.setBorderAnimation(false);
        this.bannerPager.startAutoScroll(2000);
    }

    private void updatePoint(int position) {
        // Maps the adapter's unbounded position onto a guide index; for example, position 7 with
        // three images gives 1, so the old dot turns white and dot 1 turns blue.
        int curPos = position % this.guideImages.length;
        this.pointLayout.getChildAt(this.currentPoint).setBackgroundResource(R.drawable.point_white);
        this.pointLayout.getChildAt(curPos).setBackgroundResource(R.drawable.point_blue);
        this.currentPoint = curPos;
    }

    private void dismissLoading() {
        // Dismisses the dialog that showLoading last created; the field is not cleared, so a later
        // call dismisses the same dialog again.
        miuix.appcompat.app.AlertDialog loading = this.loadingDialog;
        if (loading != null) {
            loading.dismiss();
        }
    }

    /**
     * cancel(true) may interrupt the running status call, and a cancelled AsyncTask does not call
     * onPostExecute, so the hybrid screen is not opened after a pause.
     */
    final void cancelStatusTask() {
        AsyncTask asyncTask = this.statusTask;
        if (asyncTask != null) {
            asyncTask.cancel(true);
            this.statusTask = null;
        }
    }

    private void stopAutoScroll() {
        AutoScrollViewPager bannerPager = this.bannerPager;
        if (bannerPager != null) {
            bannerPager.stopAutoScroll();
        }
    }

    private void showLoading() {
        String checkingText = getString(R.string.share_location_guide_action_btn_loading_text);
        // A cancelable dialog with no title; a cancel goes to FindDeviceCancelListener, which is
        // given this fragment, and each call replaces loadingDialog.
        this.loadingDialog = miuix.appcompat.app.ProgressDialog.show(this.hostActivity, null, checkingText, false, true, new FindDeviceCancelListener(this));
    }

    @Override
    public void onPageSelected(int position) {
        updatePoint(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    /**
     * Static with a weak reference, so a running check does not keep the fragment alive; only the
     * application context is held for the background call.
     */
    private static class CheckDeviceStatusTask extends AsyncTask<Void, Void, Boolean> {
        private Context appContext;
        private WeakReference<ShareLocationGuideFragment> fragmentRef;

        public CheckDeviceStatusTask(Context context, ShareLocationGuideFragment fragment) {
            this.appContext = context.getApplicationContext();
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            return FindDeviceStatusManagerProvider.isOpen(this.appContext);
        }

        @Override
        protected void onPostExecute(Boolean opened) {
            super.onPostExecute(opened);
            // If the fragment was collected while the check ran, the result is dropped. A false
            // result only removes the dialog and leaves the guide on screen.
            ShareLocationGuideFragment fragment = this.fragmentRef.get();
            if (fragment != null) {
                fragment.dismissLoading();
                if (opened) {
                    fragment.openHybrid();
                }
            }
        }
    }

    private class GuidePagerAdapter extends PagerAdapter {
        private int imageCount;

        public GuidePagerAdapter(int imageCount) {
            this.imageCount = imageCount;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            GuideView guideView = new GuideView(container.getContext());
            // Uses the same modulo mapping as updatePoint, so the page and the dot agree;
            // imageCount must be nonzero.
            int curPos = position % this.imageCount;
            guideView.setImageView(guideImages[curPos]);
            guideView.setTitle(getString(guideTitles[curPos]));
            guideView.setDesc(getString(guideDescriptions[curPos]));
            container.addView(guideView);
            return guideView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        // Effectively endless so the banner can keep looping over the guide pages.
        @Override
        public int getCount() {
            return Integer.MAX_VALUE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
