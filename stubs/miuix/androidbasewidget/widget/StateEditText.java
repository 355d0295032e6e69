// Stand-in for the maker's miuix.androidbasewidget.widget.StateEditText: the maker's EditText.
package miuix.androidbasewidget.widget;

import android.content.Context;
import android.util.AttributeSet;

public class StateEditText extends EditText {
    public StateEditText(Context context) {
        super(context);
    }

    public StateEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StateEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
