/*
 * Shows either a horizontally swiped gallery of pages or one inflated content layout, below or
 * around a title and summary. Pages come from an array of layout ids, and each page can have its
 * own title and summary. The views are found and built only on the first bind, while container is
 * still null. A PageIndicator is kept in step with the ViewPager2 in both directions: callbacks on
 * the pager move the indicator, and the indicator's listener moves the pager. For accessibility
 * the container becomes a single adjustable node whose description is rebuilt as pages change.
 * onDetached unregisters the pager callbacks.
 */
package miuix.preference;

import device.DimensionUtils;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.GravityCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;
import androidx.preference.PreferenceViewHolder;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import miuix.miuixbasewidget.widget.PageIndicator;

public class GalleryPreference extends BasePreference {
    private PageIndicator pageIndicator;
    private Context context;
    /**
     * Text given to the container's accessibility node. It is set on the first bind and replaced
     * each time a page is selected.
     */
    private String pageDescription;
    private ViewPager2.OnPageChangeCallback indicatorPageListener;
    private LinearLayout container;
    private TextView summaryView;
    private TextView titleView;
    private LayoutInflater inflater;
    private ViewPager2.OnPageChangeCallback pagerPageListener;
    private boolean expandable;
    private int layoutRes;
    /**
     * Null when the pageLayouts attribute is absent, which selects single-content mode. titles and
     * summaries are indexed by page position and may be shorter than this array or null.
     */
    private int[] pageLayouts;
    private ViewPager2 pager;
    private CharSequence summary;
    private CharSequence title;
    private CharSequence[] summaries;
    private CharSequence[] titles;

    public GalleryPreference(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GalleryPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, R.style.GalleryPreference);
    }

    public GalleryPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.GalleryPreference, defStyleAttr, defStyleRes);
        this.layoutRes = ta.getResourceId(R.styleable.GalleryPreference_contentLayout, 0);
        // defaultChecked is read again here and reported by isDefaultChecked in place of the base
        // flag.
        this.expandable = ta.getBoolean(R.styleable.GalleryPreference_defaultChecked, false);
        // Copies the title and summary the base constructor already parsed, so the first bind can
        // show them once the real views are found.
        this.summary = getSummary();
        this.title = getTitle();
        int layoutsRes = ta.getResourceId(R.styleable.GalleryPreference_pageLayouts, 0);
        int titlesRes = ta.getResourceId(R.styleable.GalleryPreference_titles, 0);
        int summariesRes = ta.getResourceId(R.styleable.GalleryPreference_summaries, 0);
        ta.recycle();
        // Resolved after the styled array is recycled, because these are separate array resources
        // loaded by id.
        this.pageLayouts = loadLayoutIds(layoutsRes);
        this.titles = loadStringArray(titlesRes);
        this.summaries = loadStringArray(summariesRes);
    }

    private void attachGravityListener(final TextView v) {
        if (v == null) {
            return;
        }
        // Re-evaluates the alignment after every layout pass, since the line count is only known
        // once the text has been laid out.
        v.addOnLayoutChangeListener((view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> updateGravity(v, view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom));
    }

    /**
     * Joins the non-empty texts with one space. For example "A" and "" give "A", and "A" and "B"
     * give "A B". Empty input gives an empty string.
     */
    private String buildAccessibilityText(TextView titleText, TextView summaryText) {
        CharSequence title;
        StringBuilder sb = new StringBuilder();
        if (titleText != null && !TextUtils.isEmpty(title = titleText.getText())) {
            sb.append(title);
        }
        if (summaryText != null) {
            CharSequence summary = summaryText.getText();
            if (!TextUtils.isEmpty(summary)) {
                if (sb.length() > 0) {
                    sb.append(" ");
                }
                sb.append(summary);
            }
        }
        return sb.toString();
    }

    /**
     * Entries that are not resource references become 0. An empty array resource yields a
     * zero-length array, and so a pager with no pages.
     */
    private int[] loadLayoutIds(int pageLayoutsArrayId) {
        if (pageLayoutsArrayId == 0) {
            return null;
        }
        TypedArray typedArray = this.context.getResources().obtainTypedArray(pageLayoutsArrayId);
        int pageCount = typedArray.length();
        int[] ids = new int[pageCount];
        for (int i = 0; i < pageCount; i++) {
            ids[i] = typedArray.getResourceId(i, 0);
        }
        typedArray.recycle();
        return ids;
    }

    private CharSequence[] loadStringArray(int resId) {
        if (resId == 0) {
            return null;
        }
        return this.context.getResources().getStringArray(resId);
    }

    /**
     * GalleryAdapter.getItemCount reads pageLayouts.length, so the pager is only created when
     * pageLayouts is non-null.
     */
    private ViewPager2 createPager() {
        ViewPager2 newPager = new ViewPager2(this.context);
        newPager.setAdapter(new GalleryAdapter());
        newPager.setOrientation(ViewPager2.ORIENTATION_HORIZONTAL);
        return newPager;
    }

    private static void updateGravity(TextView textView, View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Text that wraps is start-aligned, and a single line is centred. For example, a title
        // that wraps onto 2 lines gets START.
        textView.setGravity(textView.getLineCount() > 1 ? GravityCompat.START : Gravity.CENTER);
    }

    private void applyTopMargin(View target, int topMarginDp) {
        int topMargin = DimensionUtils.dpToPx(this.context, topMarginDp);
        ViewGroup.LayoutParams layoutParams = target.getLayoutParams();
        // Only LinearLayout children are changed. Left, right and bottom margins are reset to 0.
        if (layoutParams instanceof LinearLayout.LayoutParams) {
            ((LinearLayout.LayoutParams) layoutParams).setMargins(0, topMargin, 0, 0);
            target.setLayoutParams(layoutParams);
        }
    }

    @Override
    public void setTitle(int subtitle) {
        setTitle(this.context.getString(subtitle));
    }

    @Override
    public void setTitle(CharSequence subtitle) {
        this.title = subtitle;
        // Before the first bind this creates a detached TextView. The first bind replaces it with
        // the layout's view and shows the stored title, so the text set here is not lost.
        if (this.titleView == null) {
            this.titleView = new TextView(this.context);
        }
        this.titleView.setVisibility(TextUtils.isEmpty(subtitle) ? View.GONE : View.VISIBLE);
        this.titleView.setText(subtitle);
    }

    @Override
    public void setSummary(int summaryRes) {
        setSummary(this.context.getString(summaryRes));
    }

    @Override
    public void setSummary(CharSequence summary) {
        this.summary = summary;
        if (this.summaryView == null) {
            this.summaryView = new TextView(this.context);
        }
        this.summaryView.setVisibility(TextUtils.isEmpty(summary) ? View.GONE : View.VISIBLE);
        this.summaryView.setText(summary);
    }

    @Override
    public boolean isItemSelectable() {
        // Always false, whatever the selectable attribute says.
        return false;
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        View contentView;
        // Builds the views only once per instance. Later binds find container non-null and change
        // nothing, including after onDetached.
        if (this.container == null) {
            this.container = (LinearLayout) holder.findViewById(R.id.container);
            this.summaryView = (TextView) holder.findViewById(R.id.summary);
            this.titleView = (TextView) holder.findViewById(R.id.title);
            attachGravityListener(this.titleView);
            if (this.pageLayouts != null) {
                this.pager = createPager();
                // The page-description callback is only registered if the item is visible at this
                // first bind.
                if (isItemVisible()) {
                    // When a page is selected, the description is rebuilt from that page's title
                    // and summary and announced if the container has accessibility focus. If the
                    // page has no title, the description is the summary alone.
                    this.pagerPageListener = new ViewPager2.OnPageChangeCallback() {
                        @Override
                        public void onPageSelected(int position) {
                            super.onPageSelected(position);
                            GalleryPreference.this.pageDescription = "";
                            if (GalleryPreference.this.titles != null && position >= 0 && position < GalleryPreference.this.titles.length) {
                                GalleryPreference.this.pageDescription = (String) GalleryPreference.this.titles[position];
                            }
                            if (GalleryPreference.this.summaries != null && position >= 0 && position < GalleryPreference.this.summaries.length) {
                                GalleryPreference.this.pageDescription = TextUtils.isEmpty(GalleryPreference.this.pageDescription) ? String.valueOf(GalleryPreference.this.summaries[position]) : GalleryPreference.this.pageDescription + " " + GalleryPreference.this.summaries[position];
                            }
                            if (GalleryPreference.this.container.isAccessibilityFocused()) {
                                GalleryPreference.this.container.announceForAccessibility(GalleryPreference.this.pageDescription);
                            }
                        }
                    };
                    this.pager.registerOnPageChangeCallback(this.pagerPageListener);
                }
                // Index 0 puts the pager before the title and summary in the container. The
                // indicator is appended after them further down.
                this.container.addView(this.pager, 0);
                this.pageIndicator = new PageIndicator(this.context);
                // The dot count is fixed here from pageLayouts.length and is not updated later.
                this.pageIndicator.setIndicatorCount(this.pager.getAdapter().getItemCount());
                this.pageIndicator.setOnPageChangeListener(new PageIndicator.OnPageChangeListener() {
                    @Override
                    public void onPageSelected(int position) {
                        GalleryPreference.this.pager.setCurrentItem(position);
                    }
                });
                // Guarded by null because onDetached clears the field. After onDetached, though, the
                // container is not null, so this block does not run again for the same instance.
                if (this.indicatorPageListener == null) {
                    this.indicatorPageListener = new ViewPager2.OnPageChangeCallback() {
                        @Override
                        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                            super.onPageScrolled(position, positionOffset, positionOffsetPixels);
                            // Passing the position and its fractional offset lets the indicator
                            // follow a swipe in progress. Halfway from page 1 to page 2 gives
                            // position 1 and offset 0.5.
                            GalleryPreference.this.pageIndicator.setCurrentPosition(position);
                            GalleryPreference.this.pageIndicator.setCurrentPositionOffset(positionOffset);
                        }
                    };
                    this.pager.registerOnPageChangeCallback(this.indicatorPageListener);
                }
                this.container.addView(this.pageIndicator);
                contentView = null;
            } else {
                // Single-content mode. contentView is kept only so it can be hidden from
                // accessibility below. Without a contentLayout, nothing is inserted.
                if (this.layoutRes != 0) {
                    contentView = this.inflater.inflate(this.layoutRes, this.container, false);
                    this.container.addView(contentView, 0);
                } else {
                    contentView = null;
                }
            }
            // Empty texts hide their views. Non-empty ones keep the layout's own visibility.
            if (TextUtils.isEmpty(this.summary)) {
                this.summaryView.setVisibility(View.GONE);
            } else {
                this.summaryView.setText(this.summary);
            }
            if (TextUtils.isEmpty(this.title)) {
                this.titleView.setVisibility(View.GONE);
            } else {
                this.titleView.setText(this.title);
            }
            // The indicator gets a 4dp top margin only when there is neither a summaries array nor
            // a title or summary above it.
            if (this.summaries == null && TextUtils.isEmpty(this.summary) && TextUtils.isEmpty(this.title) && this.pageIndicator != null) {
                applyTopMargin(this.pageIndicator, 4);
            }
            // The merged accessibility node is set up only when the summary is showing. The
            // container then speaks for its children, which are hidden from accessibility.
            if (isItemVisible() && this.summaryView.getVisibility() == View.VISIBLE) {
                this.container.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
                this.summaryView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                this.titleView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                // The summary view goes in the first slot, so the initial description reads the
                // summary then the title. Summary "S" and title "T" give "S T".
                this.pageDescription = buildAccessibilityText(this.summaryView, this.titleView);
                if (contentView != null) {
                    contentView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                }
                if (this.pageIndicator != null) {
                    this.pageIndicator.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                }
                ViewCompat.setAccessibilityDelegate(this.container, new AccessibilityDelegateCompat() {
                    @Override
                    public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                        super.onInitializeAccessibilityNodeInfo(host, info);
                        if (GalleryPreference.this.pageIndicator != null && GalleryPreference.this.pageIndicator.getVisibility() == View.VISIBLE) {
                            // Reported as a SeekBar only while the indicator is visible, so the
                            // gallery is announced as adjustable.
                            info.setClassName(SeekBar.class.getName());
                            info.setStateDescription("\u200b");
                        }
                        info.setContentDescription(GalleryPreference.this.pageDescription);
                        info.addAction(new AccessibilityNodeInfoCompat.AccessibilityActionCompat(AccessibilityNodeInfo.ACTION_SCROLL_FORWARD, null));
                        info.addAction(new AccessibilityNodeInfoCompat.AccessibilityActionCompat(AccessibilityNodeInfo.ACTION_SCROLL_BACKWARD, null));
                        // ACTION_SET_PROGRESS is advertised on API 24 and above.
                        // performAccessibilityAction does not handle it itself, so it returns
                        // false unless the base delegate does.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            info.addAction(AccessibilityNodeInfoCompat.AccessibilityActionCompat.ACTION_SET_PROGRESS);
                        }
                    }

                    // Scroll forward moves to the previous page, scroll backward to the next one.
                    @Override
                    public boolean performAccessibilityAction(View host, int action, Bundle args) {
                        if (super.performAccessibilityAction(host, action, args)) {
                            return true;
                        }
                        if (action != AccessibilityNodeInfo.ACTION_SCROLL_FORWARD) {
                            if (action != AccessibilityNodeInfo.ACTION_SCROLL_BACKWARD) {
                                return false;
                            }
                            // Stops at the last page but still reports the action as handled. With
                            // 3 pages and page 2 current, nothing moves and true is returned.
                            if (GalleryPreference.this.pager != null && GalleryPreference.this.pager.getAdapter() != null) {
                                int pageCount = GalleryPreference.this.pager.getAdapter().getItemCount();
                                if (pageCount > 0 && GalleryPreference.this.pager.getCurrentItem() < pageCount - 1) {
                                    GalleryPreference.this.pager.setCurrentItem(GalleryPreference.this.pager.getCurrentItem() + 1, true);
                                }
                            }
                            return true;
                        }
                        // At page 0 nothing moves, yet true is still returned.
                        if (GalleryPreference.this.pager != null && GalleryPreference.this.pager.getCurrentItem() > 0) {
                            GalleryPreference.this.pager.setCurrentItem(GalleryPreference.this.pager.getCurrentItem() - 1, true);
                        }
                        return true;
                    }
                });
            }
        }
    }

    @Override
    public boolean isDefaultChecked() {
        return this.expandable;
    }

    @Override
    public void onDetached() {
        super.onDetached();
        // Each callback is unregistered and its field cleared, so a second onDetached does
        // nothing.
        if (this.pager != null && this.pagerPageListener != null) {
            this.pager.unregisterOnPageChangeCallback(this.pagerPageListener);
            this.pagerPageListener = null;
        }
        if (this.pager != null && this.indicatorPageListener != null) {
            this.pager.unregisterOnPageChangeCallback(this.indicatorPageListener);
            this.indicatorPageListener = null;
        }
    }

    private class GalleryViewHolder extends RecyclerView.ViewHolder {
        public TextView summaryText;
        public TextView titleText;

        public GalleryViewHolder(View itemView) {
            super(itemView);
            this.titleText = (TextView) itemView.findViewById(R.id.pageTitle);
            this.summaryText = (TextView) itemView.findViewById(R.id.pageSummary);
            GalleryPreference.this.attachGravityListener(this.summaryText);
            // With neither a titles nor a summaries array, both texts start hidden. bindPage also
            // hides them per position.
            if (GalleryPreference.this.titles == null && GalleryPreference.this.summaries == null) {
                this.titleText.setVisibility(View.GONE);
                this.summaryText.setVisibility(View.GONE);
            }
        }
    }

    private class GalleryAdapter extends RecyclerView.Adapter {
        @Override
        public int getItemCount() {
            // Relies on pageLayouts being non-null. The pager is only created in that case.
            return GalleryPreference.this.pageLayouts.length;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindPage((GalleryViewHolder) holder, position);
        }

        @Override
        public GalleryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new GalleryViewHolder(GalleryPreference.this.inflater.inflate(R.layout.miuix_preference_gallery_page, parent, false));
        }

        public void bindPage(final GalleryViewHolder holder, int position) {
            ViewGroup contentFrame = (ViewGroup) holder.itemView;
            // A recycled holder already has three children: the old page content at index 0 plus
            // the two texts. The old content is removed so exactly one page layout sits at index
            // 0.
            if (contentFrame.getChildCount() == 3) {
                contentFrame.removeViewAt(0);
            }
            int currentLayoutRes = GalleryPreference.this.pageLayouts[position];
            final View contentView = GalleryPreference.this.inflater.inflate(currentLayoutRes, (ViewGroup) holder.itemView, false);
            contentFrame.addView(contentView, 0);
            // Pages beyond the end of titles hide their title. With 3 layouts and 2 titles, page 2
            // shows none. The title is set VISIBLE again when present, because holders are
            // recycled.
            if (GalleryPreference.this.titles == null || position >= GalleryPreference.this.titles.length) {
                holder.titleText.setVisibility(View.GONE);
            } else {
                CharSequence title = GalleryPreference.this.titles[position];
                holder.titleText.setVisibility(View.VISIBLE);
                holder.titleText.setText(title);
            }
            // Like the title branch, this sets VISIBLE when the page has a summary, so a recycled
            // holder shows it again.
            if (GalleryPreference.this.summaries == null || position >= GalleryPreference.this.summaries.length) {
                holder.summaryText.setVisibility(View.GONE);
            } else {
                CharSequence summary = GalleryPreference.this.summaries[position];
                holder.summaryText.setVisibility(View.VISIBLE);
                holder.summaryText.setText(summary);
            }
            // Each bind of a page with a visible title installs a new delegate on the container,
            // replacing the last one. pageDescription is not changed here; only the page-selected
            // callback and the first bind update it.
            if (GalleryPreference.this.isItemVisible() && holder.titleText.getVisibility() == View.VISIBLE) {
                GalleryPreference.this.container.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
                holder.titleText.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                holder.summaryText.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                if (contentView != null) {
                    contentView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                }
                if (GalleryPreference.this.pageIndicator != null) {
                    GalleryPreference.this.pageIndicator.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                }
                ViewCompat.setAccessibilityDelegate(GalleryPreference.this.container, new AccessibilityDelegateCompat() {
                    @Override
                    public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                        super.onInitializeAccessibilityNodeInfo(host, info);
                        if (GalleryPreference.this.pageIndicator != null && GalleryPreference.this.pageIndicator.getVisibility() == View.VISIBLE) {
                            info.setClassName(SeekBar.class.getName());
                            info.setStateDescription("\u200b");
                        }
                        info.setContentDescription(GalleryPreference.this.pageDescription);
                        info.addAction(new AccessibilityNodeInfoCompat.AccessibilityActionCompat(AccessibilityNodeInfo.ACTION_SCROLL_FORWARD, null));
                        info.addAction(new AccessibilityNodeInfoCompat.AccessibilityActionCompat(AccessibilityNodeInfo.ACTION_SCROLL_BACKWARD, null));
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            info.addAction(AccessibilityNodeInfoCompat.AccessibilityActionCompat.ACTION_SET_PROGRESS);
                        }
                    }

                    // Scroll forward moves to the previous page, scroll backward to the next one.
                    @Override
                    public boolean performAccessibilityAction(View host, int action, Bundle args) {
                        if (super.performAccessibilityAction(host, action, args)) {
                            return true;
                        }
                        if (action != AccessibilityNodeInfo.ACTION_SCROLL_FORWARD) {
                            if (action != AccessibilityNodeInfo.ACTION_SCROLL_BACKWARD) {
                                return false;
                            }
                            if (GalleryPreference.this.pager != null && GalleryPreference.this.pager.getAdapter() != null) {
                                int pageCount = GalleryPreference.this.pager.getAdapter().getItemCount();
                                if (pageCount > 0 && GalleryPreference.this.pager.getCurrentItem() < pageCount - 1) {
                                    GalleryPreference.this.pager.setCurrentItem(GalleryPreference.this.pager.getCurrentItem() + 1, true);
                                }
                            }
                            return true;
                        }
                        if (GalleryPreference.this.pager != null && GalleryPreference.this.pager.getCurrentItem() > 0) {
                            GalleryPreference.this.pager.setCurrentItem(GalleryPreference.this.pager.getCurrentItem() - 1, true);
                        }
                        return true;
                    }
                });
            }
        }
    }
}
