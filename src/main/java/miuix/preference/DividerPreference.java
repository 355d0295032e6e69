/*
 * Divider row that hides its item view unless the theme's separateMode turns separation on. Its
 * private initAttributes runs after BasePreference's own, which the super constructor calls. It
 * overwrites the base flags with false defaults, so the divider is not clickable, not selectable
 * and not default-checked unless XML says otherwise.
 */
package miuix.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import androidx.preference.PreferenceViewHolder;

import device.DeviceInfo;

public class DividerPreference extends BasePreference {
    public DividerPreference(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.dividerPreferenceStyle);
    }

    public DividerPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, R.style.DividerPreference);
    }

    public DividerPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initAttributes(attrs);
    }

    private void initAttributes(AttributeSet attrs) {
        TypedArray array = getContext().obtainStyledAttributes(attrs, R.styleable.BasePreference);
        setClickable(array.getBoolean(R.styleable.BasePreference_clickable, false));
        setDefaultChecked(array.getBoolean(R.styleable.BasePreference_defaultChecked, false));
        setItemSelectable(array.getBoolean(R.styleable.BasePreference_selectable, false));
        array.recycle();
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        View itemView = holder.itemView;
        // separateMode is read from the theme on each bind, with 1 as the fallback.
        TypedArray array = getContext().obtainStyledAttributes(new int[]{R.attr.separateMode});
        int dividerMode = array.getInt(0, 1);
        array.recycle();
        boolean showDivider = false;
        // Example: mode 2 keeps the divider; mode 1 keeps it only when DeviceInfo.getLevel() is
        // above 1; any other value hides it.
        if (dividerMode == 2 || (DeviceInfo.getLevel() > 1 && dividerMode == 1)) {
            showDivider = true;
        }
        if (!showDivider) {
            itemView.setVisibility(View.GONE);
        }
    }
}
