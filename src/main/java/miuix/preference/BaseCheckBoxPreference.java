/*
 * Check box preference that carries item flags read from XML (clickable, selectable,
 * defaultChecked, visible and an integer mode) and reports them through the ItemCallback,
 * ItemDefaults and ItemFlags getters. Every constructor ends in initAttributes, and the class
 * offers no setters, so the flags are fixed once the object is built. On each bind, the clickable
 * flag is copied onto the row view.
 */
package miuix.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.preference.PreferenceViewHolder;

import device.DeviceInfo;
import support.ItemDefaults;
import support.ItemCallback;
import support.ItemFlags;
import util.AttributeResolver;

public class BaseCheckBoxPreference extends androidx.preference.CheckBoxPreference implements ItemCallback, ItemDefaults, ItemFlags {
    private boolean clickable;
    private boolean defaultChecked;
    private int mode;
    private boolean selectable;
    private boolean visible;

    public BaseCheckBoxPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(attrs);
    }

    public BaseCheckBoxPreference(Context context) {
        super(context);
        initAttributes(null);
    }

    public BaseCheckBoxPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(attrs);
    }

    public BaseCheckBoxPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initAttributes(attrs);
    }

    private void initAttributes(AttributeSet attrs) {
        // separateMode comes from the theme, falling back to 1. defaultChecked defaults to true
        // when it is 2, or when it is 1 and DeviceInfo.getLevel() is above 1. Example: mode 1 at
        // level 1 gives false and at level 2 gives true; mode 0 gives false at any level.
        int separateMode = AttributeResolver.resolveInt(getContext(), R.attr.separateMode, 1);
        boolean defValue = separateMode == 2 || (DeviceInfo.getLevel() > 1 && separateMode == 1);
        // Any XML value that isn't set falls back to the same default as the null branch below,
        // and the TypedArray is recycled before the early return.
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
        // Reached from the Context-only constructor, which passes null, or from any constructor
        // given null attrs.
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


    @Override
    public boolean isItemSelectable() {
        return this.selectable;
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        // Set after super so the flag has the last word on the row view's clickable state; a row
        // view may be reused for another preference.
        holder.itemView.setClickable(this.clickable);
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
