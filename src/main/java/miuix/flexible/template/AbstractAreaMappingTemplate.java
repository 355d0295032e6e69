/*
 * Rehosts a cell's children inside an inflated template layout. init reads the view-stub flag,
 * builds the level supplier and inflates the template root. onFinishInflate moves each child into
 * the template view whose id equals its area id. The root then either joins the cell directly or,
 * in stub mode, takes the cell's place in the cell's parent once attached. Measuring and layout
 * place each direct child at the padded top-start corner, and the cell wraps its largest child
 * unless its size is exact; subclasses supply the layout resource and may hook applyLevel and
 * onFinishLayoutMapping.
 */
package miuix.flexible.template;

import level.LevelSupplier;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import res.Styleable;
import miuix.flexible.template.level.FontLevelSupplier;
import miuix.flexible.view.HyperCellLayout;

/**
 * Abstract template that moves the children of a cell into the matching
 * areas of an inflated template layout.
 */
public abstract class AbstractAreaMappingTemplate implements AreaTemplate {
    protected Context mContext;
    /**
     * Stub mode is on unless the view-stub attribute is present and false; when on, the template
     * root replaces the cell itself instead of being added as its child.
     */
    private boolean mIsViewStub = true;
    private LevelSupplier mLevelSupplier;
    private ViewGroup mRoot;
    private HyperCellLayout.LevelCallback mLevelCallback;

    public abstract int getTemplateResId();

    @Override
    public void init(ViewGroup parent, Context context, AttributeSet attrs) {
        this.mContext = context;
        if (attrs != null) {
            final TypedArray typedArray = context.obtainStyledAttributes(attrs, Styleable.ATTRS);
            final int attrsCount = typedArray.getIndexCount();
            for (int i = 0; i < attrsCount; ++i) {
                final int attr = typedArray.getIndex(i);
                if (attr == Styleable.VIEW_STUB) {
                    mIsViewStub = typedArray.getBoolean(attr, false);
                }
            }
            typedArray.recycle();
        }
        // The supplier must exist before inflating, because getTemplateResId may call getLevel
        // (MessageTemplate does, to choose its layout), and the supplier in turn needs mContext
        // set above.
        mLevelSupplier = createLevelSupplier();
        // The parent is passed only so layout params can be generated; the root stays detached
        // until onFinishInflate or onAttachedToWindow places it.
        mRoot = (ViewGroup) LayoutInflater.from(context).inflate(getTemplateResId(), parent, false);
    }

    @Override
    public void onFinishInflate(ViewGroup parent) {
        // Children are copied to an array first, because moving one into a placeholder removes it
        // from parent and shifts the indices of the ones after it.
        final int count = parent.getChildCount();
        final View[] originChildren = new View[count];
        for (int i = 0; i< count; ++i) {
            originChildren[i] = parent.getChildAt(i);
        }
        for (int j = 0; j< count; ++j) {
            final View originChild = originChildren[j];
            final ViewGroup.LayoutParams lp = originChild.getLayoutParams();
            // Every child must carry HyperCellLayout.LayoutParams or this cast fails; a child
            // whose area id matches no view in the template root stays in the cell.
            final int areaId = ((HyperCellLayout.LayoutParams)lp).getAreaId();
            final ViewGroup areaPlaceHolder = (ViewGroup) mRoot.findViewById(areaId);
            if (areaPlaceHolder != null) {
                if (originChild.getParent() != null) {
                    ((ViewGroup) originChild.getParent()).removeView(originChild);
                }
                // Placeholder content is discarded, so when two children share an area id only the
                // later one remains there; the child keeps its own layout params.
                areaPlaceHolder.removeAllViews();
                areaPlaceHolder.addView(originChild, lp);
            }
        }
        // Outside stub mode the root becomes a child of the cell now and the mapping hook runs at
        // once; in stub mode both wait for attachment.
        if (!mIsViewStub) {
            parent.addView(mRoot);
            onFinishLayoutMapping(parent);
        }
        applyLevel();
    }

    @Override
    public void onDetachedFromWindow(ViewGroup parent) {
    }

    @Override
    public void onAttachedToWindow(ViewGroup parent) {
        // The cell's own parent exists only once attached; the cell is swapped for the root at the
        // same index, and onFinishLayoutMapping then receives that parent rather than the cell.
        if (this.mIsViewStub) {
            final ViewGroup superParent = (ViewGroup) parent.getParent();
            replaceSelfWithView(mRoot, parent, superParent);
            onFinishLayoutMapping(superParent);
        }
    }

    @Override
    public void onViewRemoved(ViewGroup parent, View child) {
    }

    @Override
    public void onViewAdded(ViewGroup parent, View child) {
    }

    public LevelSupplier createLevelSupplier() {
        return new FontLevelSupplier(mContext);
    }

    @Override
    public void setLevelCallback(HyperCellLayout.LevelCallback levelCallback) {
        applyLevel();
    }

    @Override
    public int getLevel() {
        // Valid only after init has created the supplier.
        return mLevelSupplier.getLevel();
    }

    /**
     * Returns null unless parent is a HyperCellLayout, which performs the area lookup itself.
     */
    protected View findViewByAreaId(ViewGroup parent, int areaId) {
        View areaView = null;
        if (parent instanceof HyperCellLayout) {
            areaView = ((HyperCellLayout) parent).findAreaView(areaId);
        }
        return areaView;
    }

    @Override
    public void onLayout(ViewGroup parent, boolean changed, int l, int t, int r, int b) {
        // Positions are recomputed only when the cell's bounds changed; otherwise children keep
        // their last layout.
        if (changed) {
            final int childCount = parent.getChildCount();
            final boolean isRtl = parent.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
            final int parentWidth = r - l;

            for (int i = 0; i< childCount; ++i) {
                // Each child starts at the same padded top-start corner, so children overlap
                // rather than flow.
                final int areaLeft = parent.getPaddingStart();
                final int areaTop = parent.getPaddingTop();
                final View areaView = parent.getChildAt(i);
                layoutChildView(areaView, isRtl, parentWidth, areaLeft, areaTop,
                        areaLeft + areaView.getMeasuredWidth(), areaTop + areaView.getMeasuredHeight());
            }
        }
    }

    private void layoutChildView(View child, boolean isRtl, int parentWidth, int left, int top, int right, int bottom) {
        if (isRtl) {
            // Mirrors the span across the cell width: with width 300 and span 16..216, the RTL
            // span becomes 84..284, so the start padding ends up on the right.
            int rtlLeft = parentWidth - right;
            int rtlRight = parentWidth - left;
            left = rtlLeft;
            right = rtlRight;
        }
        child.layout(left, top, right, bottom);
    }

    @Override
    public int[] onMeasure(ViewGroup parent, int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = View.MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = View.MeasureSpec.getSize(heightMeasureSpec);
        int widthMode = View.MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = View.MeasureSpec.getMode(heightMeasureSpec);
        int areaMaxHeight = 0;
        int areaMaxWidth = 0;

        final int childCount = parent.getChildCount();
        final int paddingHorizontal = parent.getPaddingStart() + parent.getPaddingEnd();
        final int paddingVertical = parent.getPaddingTop() + parent.getPaddingBottom();
        // Each child gets the cell's size minus padding with the same mode, so an EXACTLY 300
        // width with 16+16 padding becomes EXACTLY 268.
        final int areaWidthMeasureSpec = View.MeasureSpec.makeMeasureSpec(widthSize -paddingHorizontal, widthMode);
        final int areaHeightMeasureSpec = View.MeasureSpec.makeMeasureSpec(heightSize -paddingVertical, heightMode);

        for (int i = 0; i< childCount; ++i) {
            final View areaView = parent.getChildAt(i);
            areaView.measure(areaWidthMeasureSpec, areaHeightMeasureSpec);
            areaMaxWidth = Math.max(areaMaxWidth, areaView.getMeasuredWidth());
            areaMaxHeight = Math.max(areaMaxHeight, areaView.getMeasuredHeight());
        }

        // A non-exact dimension wraps the largest child plus padding: children 120 and 200 wide
        // with 16+16 padding give a width of 232.
        if (widthMode != View.MeasureSpec.EXACTLY) {
            widthSize = areaMaxWidth + parent.getPaddingStart() + parent.getPaddingEnd();
        }
        if (heightMode != View.MeasureSpec.EXACTLY) {
            heightSize = areaMaxHeight + parent.getPaddingTop() + parent.getPaddingBottom();
        }

        // Width first, then height.
        return new int[] {widthSize, heightSize};
    }

    @Override
    public void onConfigurationChanged(ViewGroup parent, Configuration newConfig) {
    }

    /**
     * Empty hook, called after each mapping in onFinishInflate and from setLevelCallback.
     */
    public void applyLevel() {
    }

    /**
     * Empty hook run once the root is in place; it receives the cell outside stub mode and the
     * cell's former parent in stub mode.
     */
    public void onFinishLayoutMapping(ViewGroup parent) {
    }

    private void replaceSelfWithView(View view, ViewGroup self, ViewGroup toParent) {
        final int selfIndex = toParent.indexOfChild(self);
        // removeViewInLayout detaches the cell without requesting a layout pass; the root then
        // takes its index and, when present, its layout params, so siblings keep their order.
        toParent.removeViewInLayout(self);
        ViewGroup.LayoutParams lp = self.getLayoutParams();
        if (lp != null) {
            toParent.addView(view, selfIndex, lp);
        } else {
            toParent.addView(view, selfIndex);
        }
    }
}
