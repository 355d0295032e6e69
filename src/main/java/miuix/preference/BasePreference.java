/*
 * Plain preference that holds the same XML-read item flags as the check box variant (clickable,
 * selectable, defaultChecked, visible and mode) and reports them through the ItemCallback,
 * ItemDefaults and ItemFlags getters. There is no Context-only constructor, and setters for
 * defaultChecked, clickable and selectable let subclasses change the flags after construction, as
 * CommentPreference and DividerPreference do. onBindViewHolder copies the clickable flag onto the
 * row view.
 */
package miuix.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import device.DeviceInfo;
import support.ItemDefaults;
import support.ItemCallback;
import support.ItemFlags;
import util.AttributeResolver;

public class BasePreference extends Preference implements ItemCallback, ItemDefaults, ItemFlags {
    private boolean clickable;
    private boolean defaultChecked;
    private int mode;
    private boolean selectable;
    private boolean visible;

    public BasePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(attrs);
    }

    public BasePreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(attrs);
    }

    public BasePreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initAttributes(attrs);
    }

    private void initAttributes(AttributeSet attrs) {
        // separateMode falls back to 1. defaultChecked defaults to true for mode 2, or for mode 1
        // when DeviceInfo.getLevel() is above 1. For example, mode 1 at level 2 gives true and
        // mode 0 gives false.
        int separateMode = AttributeResolver.resolveInt(getContext(), R.attr.separateMode, 1);
        boolean defValue = separateMode == 2 || (DeviceInfo.getLevel() > 1 && separateMode == 1);
        // XML values override each default one by one. The array is recycled before returning, and
        // the null branch below applies the same defaults.
        if (attrs != null) {
            TypedArray array = getContext().obtainStyledAttributes(attrs, R.styleable.BasePreference);
            this.clickable = array.getBoolean(R.styleable.BasePreference_clickable, true);
            this.selectable = array.getBoolean(R.styleable.BasePreference_selectable, true);
            this.defaultChecked = array.getBoolean(R.styleable.BasePreference_defaultChecked, defValue);
            this.visible = array.getBoolean(R.styleable.BasePreference_visible, true);
            this.mode = array.getInteger(R.styleable.BasePreference_mode, 0);
            array.recycle();
            return;
        }
        this.clickable = true;
        this.selectable = true;
        this.defaultChecked = defValue;
        this.visible = true;
        this.mode = 0;
    }


    @Override
    public boolean isItemVisible() {
        return this.visible;
    }

    /**
     * Only the field changes; nothing here calls notifyChanged, so a row that is already bound
     * isn't refreshed.
     */
    public void setDefaultChecked(boolean defaultChecked) {
        this.defaultChecked = defaultChecked;
    }


    @Override
    public boolean isItemSelectable() {
        return this.selectable;
    }

    /**
     * Takes effect on the next onBindViewHolder, which copies the flag onto the item view.
     */
    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        holder.itemView.setClickable(this.clickable);
    }

    /**
     * Read back through isItemSelectable. Like the other setters, it doesn't touch a bound view.
     */
    public void setItemSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    @Override
    public boolean isDefaultChecked() {
        return this.defaultChecked;
    }

    @Override
    public int getMode() {
        return this.mode;
    }
}
