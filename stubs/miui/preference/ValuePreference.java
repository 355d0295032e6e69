// Stand-in for the maker's framework miui.preference.ValuePreference: an android.preference.Preference that shows a value, and optionally an arrow, at its end.
package miui.preference;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class ValuePreference extends android.preference.Preference {
    private CharSequence value;
    private boolean showRightArrow;

    public ValuePreference(Context context) {
        super(context);
    }

    public ValuePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ValuePreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setValue(int valueId) {
        setValue(getContext().getText(valueId));
    }

    public void setValue(CharSequence value) {
        this.value = value;
        notifyChanged();
    }

    public CharSequence getValue() {
        return value;
    }

    public void setShowRightArrow(boolean show) {
        showRightArrow = show;
        notifyChanged();
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        View frame = view.findViewById(android.R.id.widget_frame);
        if (!(frame instanceof ViewGroup)) {
            return;
        }
        ViewGroup widgetFrame = (ViewGroup) frame;
        TextView valueView = widgetFrame.findViewById(android.R.id.text1);
        if (valueView == null) {
            valueView = new TextView(getContext());
            valueView.setId(android.R.id.text1);
            widgetFrame.addView(valueView);
        }
        String text = value == null ? "" : value.toString();
        valueView.setText(showRightArrow ? text + " \u203A" : text);
        widgetFrame.setVisibility(View.VISIBLE);
    }
}
