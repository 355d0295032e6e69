/*
 * Shows a bar column of cloud storage use next to a list of categories, and links the two with an
 * animated connector line. setStorageInfo rebuilds the list rows and starts the column's fall
 * animation. The column reports touch and hover through the ItemEventListener callbacks. Each
 * callback draws a polyline from the touch point to the matching row's dot, and fades rows and
 * lines through two ValueAnimators. Those animators call back through weak references. Clicking an
 * enabled row launches another app by intent. onFinishInflate must run before setStorageInfo,
 * because it binds columnView and listContainer.
 */
package com.miui.cloudservice.ui.storage;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miui.cloudservice.R;
import com.miui.cloudservice.stat.StatReporter;
import com.miui.cloudservice.ui.quota.QuotaInfoHelper;
import com.miui.cloudservice.util.AccountStatusChecker;
import com.miui.cloudservice.util.MiDriveHelper;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import miuix.animation.Folme;
import miuix.animation.ITouchStyle;

public class StorageViewGroup extends LinearLayout implements StorageColumnView.ItemEventListener, View.OnClickListener {

    /**
     * Connector to the row that is selected now. dispatchDraw draws it on top of prevLinePath.
     */
    private Path linePath = new Path();
    /**
     * Copy of the outgoing connector while two categories cross-fade. It is cleared when a
     * transition or fade completes.
     */
    private Path prevLinePath = new Path();

    /**
     * Last data applied. equals against it decides whether setStorageInfo rebuilds anything.
     */
    private QuotaInfoHelper.QuotaInfo storageInfo;

    private StorageColumnView columnView;
    /**
     * One holder per category, created on first use in refreshItems and reused on later refreshes.
     * The touch, hover and fade code looks rows up here by category.
     */
    private HashMap<StorageCategory, ItemHolder> itemHolders = new HashMap<>();
    private LinearLayout listContainer;

    /**
     * Category whose connector is shown, or null when none is. Touch and hover both read and
     * replace it.
     */
    private StorageCategory selectedCategory;

    /**
     * Stroke width in pixels for both paints. It is set in the constructor.
     */
    private int lineWidth = 5;
    /**
     * Placeholder only. The constructor overwrites it with a dimension resource.
     */
    private int lineOffset = 70;
    private Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint prevLinePaint;

    /**
     * Fade of the whole selection in or out. animateLine cancels it before starting a new one.
     */
    private ValueAnimator fadeAnimator;
    /**
     * Cross-fade between two categories. Both animateLine and animateHighlight cancel it.
     */
    private ValueAnimator highlightAnimator;

    // Categories whose list items are clickable
    private static final HashSet<String> enabledCategoryTags = new HashSet<>();
    static {
        // The set is static, so removals made by pruneCategories in one instance stay for every
        // later instance in the process. Nothing shown adds a tag back.
        enabledCategoryTags.add("GalleryImage");
        enabledCategoryTags.add("Recorder");
        enabledCategoryTags.add("Duokan");
        enabledCategoryTags.add("Music");
        enabledCategoryTags.add("Drive");
        enabledCategoryTags.add("AppList");
    }

    public StorageViewGroup(Context context) {
        this(context, null);
    }

    public StorageViewGroup(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StorageViewGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Paint init
        linePaint.setStrokeWidth(lineWidth);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setDither(true);

        // Configured like linePaint, so the two connectors differ only in color and alpha.
        prevLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        prevLinePaint.setStrokeWidth(lineWidth);
        prevLinePaint.setStyle(Paint.Style.STROKE);
        prevLinePaint.setDither(true);

        setOrientation(HORIZONTAL);

        // Horizontal offset of the connector's bend before it reaches the dot.
        lineOffset = context.getResources().getDimensionPixelSize(R.dimen.storage_line_offset);

        // Prune any disabled categories based on device state.
        pruneCategories();
    }

    // Remove disabled categories from internal known set.
    private void pruneCategories() {
        // Rows for app backups lose their click action when cloud backup is not available.
        if (!AccountStatusChecker.isCloudBackupAvailable(getContext())) {
            enabledCategoryTags.remove("AppList");
        }
        // The Drive tag is removed when MiDriveHelper.isRestricted() returns false.
        if (!MiDriveHelper.isRestricted()) {
            enabledCategoryTags.remove("Drive");
        }
    }

    /**
     * Both arguments are string resource ids. The dialog has a single button with no listener,
     * which just dismisses it.
     */
    private void showErrorDialog(int title, int content) {
        miuix.appcompat.app.AlertDialog.Builder builder = new miuix.appcompat.app.AlertDialog.Builder(getContext());
        builder.setTitle(title);
        builder.setMessage(content);
        builder.setPositiveButton(R.string.i_know, null);
        builder.show();
    }

    /**
     * Returns true only when the intent resolved and startActivity was called. A null intent or an
     * unresolvable one returns false, and for the unresolvable one a warning is logged.
     */
    private boolean startIntentSafely(Intent intent, boolean useNewTask) {
        if (intent != null) {
            if (useNewTask) {
                // setFlags replaces any flags the intent already carried, rather than adding to
                // them.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            if (canResolveIntent(getContext(), intent)) {
                getContext().startActivity(intent);
                return true;
            } else {
                miui.cloud.common.XLogger.warn("StorageViewGroup", "cannot startActivity from intent: " + intent.toString(),
                        new Object[0]);
            }
        }
        return false;
    }

    private static boolean canResolveIntent(Context context, Intent intent) {
        // 32 is PackageManager.GET_INTENT_FILTERS, which only adds the filters to the results, so
        // any activity that resolves the intent counts.
        List<ResolveInfo> resolveInfo = context.getPackageManager().queryIntentActivities(intent, 32);
        // Either a null or an empty result means no activity can handle the intent.
        return resolveInfo != null && !resolveInfo.isEmpty();
    }

    // click callbacks
    @Override
    public void onClick(View v) {
        // The tag is the QuotaItem stored by refreshItems. Only rows whose key is in
        // enabledCategoryTags get this listener, so other keys never reach here.
        QuotaInfoHelper.QuotaInfo.QuotaItem item = (QuotaInfoHelper.QuotaInfo.QuotaItem) v.getTag();
        String key = item.categoryKey;
        if ("GalleryImage".equals(key)) {
            StatReporter.recordEvent("category_storage_manage_page", "key_item_album_clicked");
            // A failure to start the gallery, or the player below, is ignored silently. The
            // Recorder, AppList and Duokan branches show a dialog instead.
            Intent intent = new Intent("com.miui.gallery.intent.action.CLOUD_VIEW");
            intent.putExtra("just-manage-storage", true);
            intent.setPackage("com.miui.gallery");
            startIntentSafely(intent, true);
        } else if ("Recorder".equals(key)) {
            Intent intent = new Intent();
            intent.setClassName("com.android.soundrecorder", "com.android.soundrecorder.RecordPreviewActivity");
            intent.setData(Uri.parse("cloudrec://"));
            if (startIntentSafely(intent, true)) {
                // do nothing
            } else {
                showErrorDialog(R.string.brivator_space_soundrecorder_title, R.string.brivator_space_soundrecorder_detail);
            }
        } else if ("AppList".equals(key)) {
            StatReporter.recordEvent("category_storage_manage_page", "key_item_cloudbackup_clicked");
            Intent intent = new Intent("com.miui.cloudbackup.ui.CloudBackupManageSpaceActivity.MANAGE_SPACE");
            intent.setPackage("com.miui.cloudbackup");
            // Started without FLAG_ACTIVITY_NEW_TASK, unlike the other launches.
            if (startIntentSafely(intent, false)) {
                // do nothing
            } else {
                showErrorDialog(R.string.brivator_main_head_menu_cloud_backup, R.string.brivator_space_applist_detail);
            }
        } else if ("Duokan".equals(key)) {
            Uri uri = Uri.parse("duokan-reader://personal/purchased");
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);

            if (startIntentSafely(intent, true)) {
                // do nothing
            } else {
                showErrorDialog(R.string.brivator_space_duokan_title, R.string.brivator_space_duokan_detail);
            }
        } else if ("Music".equals(key)) {
            Intent intent = new Intent("com.miui.player.local_audio_view_entry");
            intent.setPackage("com.miui.player");
            startIntentSafely(intent, true);
        } else if ("Drive".equals(key)) {
            StatReporter.recordEvent("category_storage_manage_page", "key_item_midrive_clicked");
            // MiDriveHelper chooses between opening the drive and installing it.
            MiDriveHelper.openMiDriveOrInstall(getContext());
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Both views come from the inflated layout. setStorageInfo and refreshItems use them, so
        // they need this to have run first.
        columnView = (StorageColumnView) findViewById(R.id.scv);
        columnView.setOnItemEventListener(this);

        listContainer = (LinearLayout) findViewById(R.id.ll_list);
    }

    private void refreshItems() {
        // Holders outlive refreshes. Every cached row is detached here so it can be added again
        // below in the new order.
        listContainer.removeAllViews();
        List<QuotaInfoHelper.QuotaInfo.QuotaItem> quotaItems = storageInfo.quotaItems;
        LayoutInflater inflater = LayoutInflater.from(getContext());

        for (QuotaInfoHelper.QuotaInfo.QuotaItem item : quotaItems) {
            StorageCategory category = QuotaInfoHelper.findStorageCategory(item.categoryKey);
            // Rows follow the order of quotaItems, each keyed by its resolved category.
            ItemHolder holder = itemHolders.get(category);
            if (holder == null) {
                holder = new ItemHolder();
                // attachToRoot is false, so the row is added to the container only by addView at
                // the end of the loop.
                holder.itemView = inflater.inflate(R.layout.storage_main_list_item_layout, listContainer, false);
                holder.dotView = holder.itemView.findViewById(R.id.v_dot);
                holder.iconView = (ImageView) holder.itemView.findViewById(R.id.iv_arrow);
                holder.sizeView = (SizeTextView) holder.itemView.findViewById(R.id.tv_size);
                holder.titleView = (TextView) holder.itemView.findViewById(R.id.tv_title);
                holder.category = category;
                itemHolders.put(category, holder);
            }
            // onClick reads this tag to know which item was clicked.
            holder.itemView.setTag(item);

            // The arrow drawable is loaded again on every refresh. It is auto-mirrored for RTL and
            // tinted with SRC_ATOP.
            Drawable drawable = getResources().getDrawable(R.drawable.storage_item_right_arrow);
            drawable.setAutoMirrored(true);
            drawable.setColorFilter(getResources().getColor(R.color.storage_list_item_bg_filter_color), PorterDuff.Mode.SRC_ATOP);
            holder.iconView.setImageDrawable(drawable);

            // A disabled row loses its listener and background. The cached holder may have had
            // them from an earlier refresh.
            if (enabledCategoryTags.contains(item.categoryKey)) {
                holder.iconView.setVisibility(View.VISIBLE);
                holder.itemView.setOnClickListener(this);   // Only when enabled
                setItemInfoBackground(holder.itemView);
            } else {
                holder.iconView.setVisibility(View.INVISIBLE);
                holder.itemView.setOnClickListener(null);   // Explicitly none when disabled
                holder.itemView.setBackground(null);        // No background when disabled
            }

            holder.titleView.setText(item.title);
            holder.sizeView.setSize(item.bytes);

            // The dot's background must be a GradientDrawable, and it is recolored to the category
            // color.
            GradientDrawable dotDrawable = (GradientDrawable) holder.dotView.getBackground();
            dotDrawable.setColor(category.resolveColor(getContext()));

            listContainer.addView(holder.itemView);
        }
    }

    /**
     * Gives the row a press background plus a Folme touch effect. Folme takes color channels as
     * fractions of 255, so alpha 128 becomes about 0.502. A scale of 1 on press means the row
     * tints but does not shrink.
     */
    private void setItemInfoBackground(View target) {
        int pressColor = getContext().getResources().getColor(R.color.storage_list_item_pressed_bg);
        target.setBackgroundResource(R.drawable.shape_storage_list_item_pressed_bg_folme);
        ITouchStyle touchStyle = Folme.useAt(new View[]{target}).touch();
        touchStyle.setBackgroundColor(
                Color.alpha(pressColor) * 1f / 255,
                Color.red(pressColor) * 1f / 255,
                Color.green(pressColor) * 1f / 255,
                Color.blue(pressColor) * 1f / 255
        );
        touchStyle.setScale(1f, ITouchStyle.TouchType.DOWN);
        touchStyle.handleTouchOf(target, new miuix.animation.base.AnimConfig[0]);
    }

    /**
     * A null argument is ignored. Equal data skips both the rebuild and the replay of the column's
     * fall animation.
     */
    public void setStorageInfo(QuotaInfoHelper.QuotaInfo storageInfo) {
        if (storageInfo == null) {
            return;
        }

        if (!storageInfo.equals(this.storageInfo)) {
            this.storageInfo = storageInfo;
            refreshItems();

            columnView.setVisibility(VISIBLE);
            columnView.setStorageInfoWithFallAnim(this.storageInfo);
        }
    }

    private boolean isRtl() {
        return getLayoutDirection() == LAYOUT_DIRECTION_RTL;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The lines are drawn after the children, so they sit over the rows. The previous line is
        // drawn first, so the current one covers it.
        super.dispatchDraw(canvas);
        canvas.drawPath(prevLinePath, prevLinePaint);
        canvas.drawPath(linePath, linePaint);
    }

    @Override
    public void onItemTouch(MotionEvent event, StorageCategory category, int x, int y) {
        // On press, the path goes from a 5 px stub at the touch point to lineOffset short of the
        // dot, then straight into the dot's center. In LTR with touch (100,300), dot (400,500) and
        // offset 70, the points are (95,300), (100,300), (330,500) and (400,500).
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN && category != null) {
            this.linePaint.setColor(category.resolveColor(getContext()));

            ItemHolder holder = itemHolders.get(category);
            Point point = getCenterOffset(holder.dotView, this);

            linePath.reset();
            linePath.moveTo(isRtl() ? x + 5 : x - 5, y);
            linePath.lineTo(x, y);
            linePath.lineTo(isRtl() ? point.x + lineOffset : point.x - lineOffset, point.y);
            linePath.lineTo(point.x, point.y);
            // The selection is recorded before the fade-in, which dims every other row.
            selectedCategory = category;
            animateLine(true, selectedCategory);
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && category != null) {
            // A move within the same category, or one after the selection has been cleared,
            // changes nothing.
            if (selectedCategory == category || selectedCategory == null) {
                return;
            }

            this.prevLinePaint.setColor(selectedCategory.resolveColor(getContext()));
            this.linePaint.setColor(category.resolveColor(getContext()));

            ItemHolder holder = itemHolders.get(category);
            Point point = getCenterOffset(holder.dotView, this);

            prevLinePath.reset();
            // The old connector is kept in prevLinePath so it can fade out while the new one fades
            // in.
            prevLinePath.addPath(linePath);
            linePath.reset();
            linePath.moveTo(isRtl() ? x + 5 : x - 5, y);
            linePath.lineTo(x, y);
            linePath.lineTo(isRtl() ? point.x + lineOffset : point.x - lineOffset, point.y);
            linePath.lineTo(point.x, point.y);

            // The first argument is the row that brightens from 0.2 to 1. Here that is the newly
            // touched category, and the old selection dims.
            animateHighlight(category, selectedCategory);
            selectedCategory = category;
            postInvalidate();
        } else {
            // Up, cancel and any event with a null category fade the selection out and clear it.
            animateLine(false, selectedCategory);
            selectedCategory = null;
        }
    }

    @Override
    public void onItemHover(StorageCategory category, int x, int y) {
        // Hover rebuilds the connector with the same geometry as touch. Leaving every category
        // (null) fades the selection out.
        if (category != null) {
            this.linePaint.setColor(category.resolveColor(getContext()));
            ItemHolder holder = itemHolders.get(category);
            Point point = getCenterOffset(holder.dotView, this);

            prevLinePath.reset();
            prevLinePath.addPath(linePath);
            linePath.reset();
            linePath.moveTo(isRtl() ? x + 5 : x - 5, y);
            linePath.lineTo(x, y);
            linePath.lineTo((isRtl() ? point.x + lineOffset : point.x - lineOffset), point.y);
            linePath.lineTo(point.x, point.y);

            // Hovering the already selected category drops the old copy. Both setAlpha calls hit
            // the same row, so it ends fully opaque.
            if (selectedCategory == category) {
                prevLinePath.reset();
                ItemHolder selectedItemHolder = itemHolders.get(selectedCategory);
                if (selectedItemHolder != null) {
                    selectedItemHolder.itemView.setAlpha(0.2f);
                }
                holder.itemView.setAlpha(1.0f);
            } else if (selectedCategory != null) {
                prevLinePaint.setColor(selectedCategory.resolveColor(getContext()));
                animateHighlight(category, selectedCategory);
            }

            selectedCategory = category;
            postInvalidate();
        } else {
            animateLine(false, selectedCategory);
            selectedCategory = null;
        }
    }

    /**
     * Holds the view weakly so a running animator does not keep it alive. Each frame forwards the
     * interpolated fraction to setHighlightProgress.
     */
    private static class FadeUpdateListener implements ValueAnimator.AnimatorUpdateListener {
        private WeakReference<StorageViewGroup> groupRef;
        private boolean fadeIn;
        private StorageCategory category;

        public FadeUpdateListener(StorageViewGroup group, boolean fadeIn, StorageCategory category) {
            this.groupRef = new WeakReference<>(group);
            this.fadeIn = fadeIn;
            this.category = category;
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            // groupRef is set in the constructor. If the view has been collected, the frame is
            // skipped.
            if (groupRef == null) {
                return;
            }
            StorageViewGroup group = groupRef.get();
            if (group == null) {
                return;
            }
            // getAnimatedFraction returns the interpolated value, so the DecelerateInterpolator
            // shapes the fade.
            Float fraction = animation.getAnimatedFraction();
            group.setHighlightProgress(category, fadeIn, fraction);
        }
    }

    /**
     * Same weak-reference pattern as FadeUpdateListener, but it drives setTransitionProgress with
     * the two categories in constructor order.
     */
    private static class TransitionUpdateListener implements ValueAnimator.AnimatorUpdateListener {
        private WeakReference<StorageViewGroup> groupRef;
        private StorageCategory fromCategory;
        private StorageCategory toCategory;

        public TransitionUpdateListener(StorageViewGroup group, StorageCategory fromCategory, StorageCategory toCategory) {
            this.groupRef = new WeakReference<>(group);
            this.fromCategory = fromCategory;
            this.toCategory = toCategory;
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            if (groupRef == null) {
                return;
            }
            StorageViewGroup group = groupRef.get();
            if (group == null) {
                return;
            }
            Float fraction = animation.getAnimatedFraction();
            group.setTransitionProgress(fraction, fromCategory, toCategory);
        }
    }

    /**
     * Cancels both animators so they do not fight over row and paint alpha, then runs a 250 ms
     * fade.
     */
    private void animateLine(boolean fadeIn, StorageCategory category) {
        if (fadeAnimator != null) {
            fadeAnimator.cancel();
        }
        if (highlightAnimator != null) {
            highlightAnimator.cancel();
        }
        // A cancelled cross-fade would otherwise leave the previous connector drawn.
        prevLinePath.reset();

        // A DecelerateInterpolator with factor 2 maps t to 1-(1-t)^4. Halfway through, t=0.5 gives
        // 0.9375, so most of the change happens early.
        fadeAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
        fadeAnimator.setDuration(250);
        fadeAnimator.setInterpolator(new DecelerateInterpolator(2));
        fadeAnimator.addUpdateListener(new FadeUpdateListener(this, fadeIn, category));
        fadeAnimator.start();
    }

    /**
     * Cancels only the highlight animator. A running fade keeps going.
     */
    private void animateHighlight(StorageCategory fromCategory, StorageCategory toCategory) {
        if (highlightAnimator != null) {
            highlightAnimator.cancel();
        }

        for (ItemHolder holder : itemHolders.values()) {
            // Rows outside the pair drop straight to 0.2 with no animation. Cached rows that are
            // not currently shown are included.
            if (holder.category != fromCategory && holder.category != toCategory) {
                holder.itemView.setAlpha(0.2f);
            }
        }

        highlightAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
        highlightAnimator.setDuration(250);
        highlightAnimator.setInterpolator(new DecelerateInterpolator(2));
        highlightAnimator.addUpdateListener(new TransitionUpdateListener(this, fromCategory, toCategory));
        highlightAnimator.start();
    }

    /**
     * Moves the first category's row from 0.2 to 1 and the second's from 1 to 0.2, and cross-fades
     * the line paints. At progress 0.5 both rows are 0.6 and both paint alphas are 127.
     */
    public void setTransitionProgress(float progress, StorageCategory fromCategory, StorageCategory toCategory) {
        float fadeRange = 1.0f - 0.2f;

        float fromCategoryAlpha = 0.2f + fadeRange * progress;
        float toCategoryAlpha = 1.0f - fadeRange * progress;

        ItemHolder fromCategoryHolder = itemHolders.get(fromCategory);
        ItemHolder toCategoryHolder = itemHolders.get(toCategory);

        if (fromCategoryHolder != null) {
            fromCategoryHolder.itemView.setAlpha(fromCategoryAlpha);
        }

        if (toCategoryHolder != null) {
            toCategoryHolder.itemView.setAlpha(toCategoryAlpha);
        }

        int linePaintAlpha = (int)(255 * progress);
        int prevLinePaintAlpha = (int)(255 * (1.0f - progress));
        linePaint.setAlpha(linePaintAlpha);
        prevLinePaint.setAlpha(prevLinePaintAlpha);

        // Once the transition finishes, the outgoing connector is no longer drawn.
        if (progress == 1.0f) {
            prevLinePath.reset();
        }
    }

    /**
     * Row alpha is linear in progress. The given category's row always stays at 1.
     */
    public void setHighlightProgress(StorageCategory category, boolean fadeIn, float progress) {
        float targetAlpha = 0.2f;
        float sourceAlpha = 1.0f;
        if (!fadeIn) {
            targetAlpha = 1.0f;
            sourceAlpha = 0.2f;
        }

        // For a fade-in at progress 0.25, the other rows get 1+(0.2-1)*0.25=0.8 and the line alpha
        // is (int)(255*0.25)=63.
        float alpha = sourceAlpha + (targetAlpha - sourceAlpha) * progress;

        for (ItemHolder holder : itemHolders.values()) {
            float targetItemAlpha = alpha;
            // Holder categories are compared with a null category too. After a fade-out with no
            // selection, no row matches and every row takes the computed alpha.
            if (holder.category == category) {
                targetItemAlpha = 1.0f;
            }
            holder.itemView.setAlpha(targetItemAlpha);
        }

        int linePaintAlpha;
        if (fadeIn) {
            linePaintAlpha = (int)(255 * progress);
        } else {
            linePaintAlpha = (int)(255 * (1.0f - progress));
        }
        linePaint.setAlpha(linePaintAlpha);

        // At the end of a fade-out the path is cleared and the paint's alpha goes back to 255. The
        // next connector then starts opaque.
        if (!fadeIn && progress == 1.0f) {
            linePaint.setAlpha(255);
            linePath.reset();
        }

        invalidate();
    }

    /**
     * Returns the center of target relative to the top-left of to, from their window locations. A
     * 20x20 view at window (400,600) inside a group at (0,100) gives (410,510). The result depends
     * on both views having been laid out.
     */
    private Point getCenterOffset(View target, View to) {
        int[] viewCoordinate = new int[2];
        target.getLocationInWindow(viewCoordinate);
        int[] viewGroupCoordinate = new int[2];
        to.getLocationInWindow(viewGroupCoordinate);
        return new Point(viewCoordinate[0] + target.getWidth() / 2 - viewGroupCoordinate[0],
                viewCoordinate[1] + target.getHeight() / 2 - viewGroupCoordinate[1]);
    }

    /**
     * Views for one row and its category. They are cached in itemHolders and reused across
     * refreshes.
     */
    private static class ItemHolder {
        public View itemView;
        public View dotView;
        public ImageView iconView;
        public SizeTextView sizeView;
        public TextView titleView;
        public StorageCategory category;
    }
}
