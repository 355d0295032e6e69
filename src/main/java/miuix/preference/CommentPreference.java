/*
 * Shows a comment text in a preference row and spaces it from the row edges. The constructor reads
 * the layout mode, the comment and two pixel margins once. Each bind then reads the theme's
 * separateMode, decides whether the item counts as separate, asks computeMargins for a top and
 * bottom margin, and sets the root's vertical gravity to match.
 */
package miuix.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.preference.PreferenceViewHolder;

import device.DeviceInfo;

/**
 * A note preference.
 */
public class CommentPreference extends BasePreference {
    /**
     * Pixel sizes read once from dimension resources in the constructor. computeMargins uses them
     * as candidates for either edge, not only the edge their names suggest.
     */
    private int bottomMargin;
    private CharSequence comment = "";
    /**
     * Stays -1 when the layoutMode attribute is absent. computeMargins handles three cases: -1, 1
     * and every other value.
     */
    private int layoutMode = -1;
    private int topMargin;

    public CommentPreference(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.commentPreferenceStyle);
    }

    public CommentPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, R.style.CommentPreference);
    }

    public CommentPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.CommentPreference, defStyleAttr, defStyleRes);
        this.layoutMode = array.getInt(R.styleable.CommentPreference_layoutMode, -1);
        // A resource id is preferred so the text is resolved through Context.getString. Otherwise
        // the raw attribute text is used.
        int resId = array.getResourceId(R.styleable.CommentPreference_comment, 0);
        if (resId != 0) {
            this.comment = context.getString(resId);
        } else {
            // getText returns null when the attribute is missing, so the comment can become null
            // here instead of the empty default.
            this.comment = array.getText(R.styleable.CommentPreference_comment);
        }
        setClickable(array.getBoolean(R.styleable.BasePreference_clickable, false));
        setDefaultChecked(array.getBoolean(R.styleable.BasePreference_defaultChecked, false));
        setItemSelectable(array.getBoolean(R.styleable.BasePreference_selectable, false));
        this.topMargin = context.getResources().getDimensionPixelSize(R.dimen.commentTopMargin);
        this.bottomMargin = context.getResources().getDimensionPixelSize(R.dimen.commentBottomMargin);
        array.recycle();
    }

    // Returns {top, bottom} margins for the comment text depending on the layout mode.
    private int[] computeMargins(boolean hasNoteSeparateLayout) {
        int top;
        int bottom;
        int i = this.layoutMode;
        // In the default mode both edges get the same value. Separate items use bottomMargin on
        // both edges, and others use topMargin on both. Say bottomMargin is 16 and topMargin is 8:
        // a separate item gives {16, 16}, otherwise {8, 8}.
        if (i == -1) {
            if (hasNoteSeparateLayout) {
                bottom = this.bottomMargin;
            } else {
                bottom = this.topMargin;
            }
            top = bottom;
        } else if (i == 1) {
            top = this.bottomMargin;
            bottom = this.topMargin;
        } else {
            top = this.topMargin;
            bottom = this.topMargin;
        }
        return new int[]{top, bottom};
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        View itemView = holder.itemView;
        // The row is only adjusted when the layout contains the comment view. Its layout params
        // are cast to LinearLayout's, so that view's parent must be a LinearLayout.
        TextView tv = (TextView) itemView.findViewById(R.id.comment);
        LinearLayout root = null;
        if (itemView instanceof LinearLayout) {
            root = (LinearLayout) itemView;
        }
        if (tv != null) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) tv.getLayoutParams();
            TypedArray array = getContext().obtainStyledAttributes(new int[]{R.attr.separateMode});
            int hasNoteSeparateItem;
            // Recycles the TypedArray if reading fails, attaches any recycle error as suppressed
            // and rethrows the original error. On success it is recycled just below.
            try {
                // Falls back to 1 when the theme does not define separateMode.
                hasNoteSeparateItem = array.getInt(0, 1);
            } catch (Throwable error) {
                if (array != null) {
                    try {
                        array.recycle();
                    } catch (Throwable e) {
                        error.addSuppressed(e);
                    }
                }
                throw error;
            }
            array.recycle();
            // A value of 2 is always separate. A value of 1 is separate only when
            // DeviceInfo.getLevel() is above 1. Any other value is never separate.
            boolean isSeparate = hasNoteSeparateItem == 2 || (DeviceInfo.getLevel() > 1 && hasNoteSeparateItem == 1);
            int[] margins = computeMargins(isSeparate);
            // Equal margins centre the comment vertically, and unequal margins pin it to the top.
            // With {16, 8} from mode 1 the root gets TOP. If the root is not a LinearLayout, its
            // gravity is left alone.
            if (root == null || margins[0] == margins[1]) {
                if (root != null) {
                    root.setGravity(Gravity.CENTER_VERTICAL);
                }
            } else {
                root.setGravity(Gravity.TOP);
            }
            layoutParams.setMargins(0, margins[0], 0, margins[1]);
            tv.setText(this.comment);
        }
    }
}
