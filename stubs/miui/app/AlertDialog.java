// Stand-in for the maker's framework dialog miui.app.AlertDialog: Android's own AlertDialog, built by its Builder from the set parts.
package miui.app;

import android.content.Context;
import android.content.DialogInterface;

public class AlertDialog extends android.app.AlertDialog {
    protected AlertDialog(Context context) {
        super(context);
    }

    public static class Builder {
        private final Context context;
        private CharSequence title;
        private CharSequence message;
        private final CharSequence[] buttonTexts = new CharSequence[2];
        private final DialogInterface.OnClickListener[] buttonListeners = new DialogInterface.OnClickListener[2];
        private boolean cancelable = true;
        private DialogInterface.OnKeyListener onKeyListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(int titleId) {
            title = context.getText(titleId);
            return this;
        }

        public Builder setMessage(int messageId) {
            return setMessage(context.getText(messageId));
        }

        public Builder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        public Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
            buttonTexts[0] = context.getText(textId);
            buttonListeners[0] = listener;
            return this;
        }

        public Builder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
            buttonTexts[1] = context.getText(textId);
            buttonListeners[1] = listener;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setOnKeyListener(DialogInterface.OnKeyListener listener) {
            onKeyListener = listener;
            return this;
        }

        public AlertDialog create() {
            AlertDialog dialog = new AlertDialog(context);
            if (title != null) {
                dialog.setTitle(title);
            }
            if (message != null) {
                dialog.setMessage(message);
            }
            if (buttonTexts[0] != null) {
                dialog.setButton(BUTTON_POSITIVE, buttonTexts[0], buttonListeners[0]);
            }
            if (buttonTexts[1] != null) {
                dialog.setButton(BUTTON_NEGATIVE, buttonTexts[1], buttonListeners[1]);
            }
            dialog.setCancelable(cancelable);
            dialog.setOnKeyListener(onKeyListener);
            return dialog;
        }

        public AlertDialog show() {
            AlertDialog dialog = create();
            dialog.show();
            return dialog;
        }
    }
}
