// Stand-in for the maker's miuix.miuixbasewidget.widget.MessageView: a message bar with a close button that hides it.
package miuix.miuixbasewidget.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class MessageView extends LinearLayout {
    private final TextView messageView;
    private OnMessageViewCloseListener closeListener;

    public interface OnMessageViewCloseListener {
        void onMessageViewClose();
    }

    public MessageView(Context context) {
        this(context, null);
    }

    public MessageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        messageView = new TextView(context);
        addView(messageView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        ImageView closeView = new ImageView(context);
        closeView.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        closeView.setContentDescription(context.getText(android.R.string.cancel));
        closeView.setOnClickListener(v -> {
            setVisibility(View.GONE);
            if (closeListener != null) {
                closeListener.onMessageViewClose();
            }
        });
        addView(closeView);
    }

    public void setMessage(CharSequence message) {
        messageView.setText(message);
    }

    public void setOnMessageViewCloseListener(OnMessageViewCloseListener listener) {
        closeListener = listener;
    }
}
