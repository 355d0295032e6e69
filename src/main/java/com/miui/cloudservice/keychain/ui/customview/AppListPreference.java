/*
 * Shows a grid of apps inside a preference row, sized by an AppGridHelper that turns the parent's
 * width into a span count and item width. Each bind looks up the RecyclerView, gives it a new
 * adapter and a grid layout built from the helper's current values, and blocks touches on its
 * items. updateGridLayout can later re-measure against the parent and, only when the helper
 * reports a change, rebuild the layout manager and refresh the adapter. The recyclerView and
 * adapter fields hold whatever the latest bind produced.
 */
package com.miui.cloudservice.keychain.ui.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.miui.cloudservice.R;

import logging.Logger;

import applist.AppListAdapter;

import applistgrid.AppGridHelper;

/**
 * 应用列表布局
 */
public class AppListPreference extends Preference {
    private AppListAdapter adapter;
    private RecyclerView recyclerView;
    private AppGridHelper gridHelper;
    /**
     * Created on the first bind and reused afterwards, so the remove-then-add in onBindViewHolder
     * never leaves two copies on the same view.
     */
    private RecyclerView.OnItemTouchListener touchListener;

    public AppListPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initHelper();
    }

    public AppListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        initHelper();
    }

    private void initHelper() {
        setLayoutResource(R.layout.preference_app_list);
        gridHelper = new AppGridHelper(getContext());
    }

    /**
     * Returns 0 before the first bind, or when the recycler view has no View parent.
     */
    public int getParentWidth() {
        if (recyclerView != null && recyclerView.getParent() instanceof View) {
            return ((View) recyclerView.getParent()).getWidth();
        }
        return 0;
    }

    /**
     * Needs a prior bind, since recyclerView and adapter are only set there; when the helper
     * reports no change, the relayout and adapter refresh are skipped entirely.
     */
    public void updateGridLayout() {
        if (recyclerView != null) {
            gridHelper.measure(getParentWidth());
            if (gridHelper.isChanged()) {
                gridHelper.applyChanges();
                recyclerView.setLayoutManager(
                        new GridLayoutManager(getContext(), gridHelper.getSpanCount()));
                adapter.setItemWidth(gridHelper.getItemWidth());
                recyclerView.requestLayout();
                recyclerView.invalidate();
                adapter.notifyDataSetChanged();
            }
        } else {
            Logger.log("AppListPreference", "update failed: mRecyclerView is null");
        }
    }

    /**
     * Each bind creates a fresh adapter and installs a single shared touch listener once on the
     * recycler view it finds.
     */
    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        recyclerView = (RecyclerView) holder.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(
                new GridLayoutManager(getContext(), gridHelper.getSpanCount()));
        adapter = new AppListAdapter(getContext());
        // A non-positive width means the helper has not produced one yet, so the adapter keeps its
        // own default until updateGridLayout sets one.
        if (gridHelper.getItemWidth() > 0) {
            adapter.setItemWidth(gridHelper.getItemWidth());
        }
        recyclerView.setAdapter(adapter);
        if (touchListener == null) {
            touchListener =
                new RecyclerView.OnItemTouchListener() {
                    // Returning true claims every gesture for this listener, whose onTouchEvent
                    // does nothing, so item views never receive taps or scrolls.
                    @Override
                    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                        // 消费触摸事件，阻止事件继续传递
                        return true;
                    }

                    @Override
                    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
                    }

                    @Override
                    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
                    }
                };
        }
        recyclerView.removeOnItemTouchListener(touchListener);
        recyclerView.addOnItemTouchListener(touchListener);
    }
}
