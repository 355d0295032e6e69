// Stand-in for the maker's miuix.appcompat.app.AlertDialog (obfuscated j, C, p; Builder = j.a): androidx's AlertDialog, built by its Builder from the set parts.
package miuix.appcompat.app;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

public class AlertDialog extends androidx.appcompat.app.AlertDialog {
    private CheckBox checkBox;
    private ListView listView;
    private boolean hapticFeedbackEnabled = true;

    protected AlertDialog(Context context) {
        super(context);
    }

    protected AlertDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    public ListView getListView() {
        return listView != null ? listView : super.getListView();
    }

    /** The message's text view; it exists once the dialog is created (shown). */
    public TextView getMessageView() {
        return (TextView) findViewById(android.R.id.message);
    }

    /** false: the window opens without its enter animation. */
    public void setEnableEnterAnim(boolean enabled) {
        if (!enabled && getWindow() != null) {
            getWindow().setWindowAnimations(0);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        for (int which : new int[] {BUTTON_POSITIVE, BUTTON_NEGATIVE, BUTTON_NEUTRAL}) {
            if (getButton(which) != null) {
                getButton(which).setHapticFeedbackEnabled(hapticFeedbackEnabled);
            }
        }
    }

    /** State of the check box the Builder added, false when there is none. */
    public boolean isChecked() {
        return checkBox != null && checkBox.isChecked();
    }

    public static class Builder {
        private final Context context;
        private final int theme;
        private CharSequence title;
        private CharSequence message;
        private Drawable icon;
        private int iconId;
        private int iconAttribute;
        private View customTitle;
        private View view;
        private int viewLayoutId;
        private final CharSequence[] buttonTexts = new CharSequence[3];
        private final DialogInterface.OnClickListener[] buttonListeners = new DialogInterface.OnClickListener[3];
        private boolean cancelable = true;
        private DialogInterface.OnCancelListener onCancelListener;
        private DialogInterface.OnDismissListener onDismissListener;
        private DialogInterface.OnShowListener onShowListener;
        private DialogInterface.OnKeyListener onKeyListener;
        private boolean canceledOnTouchOutside = true;
        private boolean hapticFeedbackEnabled = true;
        private boolean enterAnim = true;
        private CharSequence[] items;
        private int checkedItem = -1;
        private boolean[] checkedItems;
        private int choiceMode = ListView.CHOICE_MODE_NONE;
        private DialogInterface.OnClickListener itemsListener;
        private DialogInterface.OnMultiChoiceClickListener multiChoiceListener;
        private boolean checkBoxChecked;
        private CharSequence checkBoxText;

        public Builder(Context context) {
            this(context, 0);
        }

        public Builder(Context context, int theme) {
            this.context = context;
            this.theme = theme;
        }

        public Context getContext() {
            return context;
        }

        public Builder setTitle(int titleId) {
            return setTitle(context.getText(titleId));
        }

        public Builder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(int messageId) {
            return setMessage(context.getText(messageId));
        }

        public Builder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        public Builder setIcon(int iconId) {
            this.iconId = iconId;
            return this;
        }

        public Builder setIcon(Drawable icon) {
            this.icon = icon;
            return this;
        }

        /** An icon given by a theme attribute, such as android.R.attr.alertDialogIcon. */
        public Builder setIconAttribute(int attrId) {
            this.iconAttribute = attrId;
            return this;
        }

        public Builder setCustomTitle(View customTitle) {
            this.customTitle = customTitle;
            return this;
        }

        public Builder setView(View view) {
            this.view = view;
            this.viewLayoutId = 0;
            return this;
        }

        public Builder setView(int layoutResId) {
            this.view = null;
            this.viewLayoutId = layoutResId;
            return this;
        }

        public Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
            return setPositiveButton(context.getText(textId), listener);
        }

        public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
            return button(0, text, listener);
        }

        public Builder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
            return setNegativeButton(context.getText(textId), listener);
        }

        public Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
            return button(1, text, listener);
        }

        public Builder setNeutralButton(int textId, DialogInterface.OnClickListener listener) {
            return setNeutralButton(context.getText(textId), listener);
        }

        public Builder setNeutralButton(CharSequence text, DialogInterface.OnClickListener listener) {
            return button(2, text, listener);
        }

        private Builder button(int index, CharSequence text, DialogInterface.OnClickListener listener) {
            buttonTexts[index] = text;
            buttonListeners[index] = listener;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setOnCancelListener(DialogInterface.OnCancelListener listener) {
            this.onCancelListener = listener;
            return this;
        }

        public Builder setOnDismissListener(DialogInterface.OnDismissListener listener) {
            this.onDismissListener = listener;
            return this;
        }

        public Builder setOnKeyListener(DialogInterface.OnKeyListener listener) {
            this.onKeyListener = listener;
            return this;
        }

        public Builder setCanceledOnTouchOutside(boolean cancel) {
            this.canceledOnTouchOutside = cancel;
            return this;
        }

        /** Whether the buttons give haptic feedback when pressed. */
        public Builder setHapticFeedbackEnabled(boolean enabled) {
            this.hapticFeedbackEnabled = enabled;
            return this;
        }

        /** false: the dialog opens without its enter animation. */
        public Builder setEnableEnterAnim(boolean enabled) {
            this.enterAnim = enabled;
            return this;
        }

        public Builder setOnShowListener(DialogInterface.OnShowListener listener) {
            this.onShowListener = listener;
            return this;
        }

        public Builder setItems(CharSequence[] items, DialogInterface.OnClickListener listener) {
            this.items = items;
            this.itemsListener = listener;
            this.choiceMode = ListView.CHOICE_MODE_NONE;
            return this;
        }

        public Builder setSingleChoiceItems(CharSequence[] items, int checkedItem, DialogInterface.OnClickListener listener) {
            this.items = items;
            this.checkedItem = checkedItem;
            this.itemsListener = listener;
            this.choiceMode = ListView.CHOICE_MODE_SINGLE;
            return this;
        }

        public Builder setMultiChoiceItems(CharSequence[] items, boolean[] checkedItems, DialogInterface.OnMultiChoiceClickListener listener) {
            this.items = items;
            this.checkedItems = checkedItems;
            this.multiChoiceListener = listener;
            this.choiceMode = ListView.CHOICE_MODE_MULTIPLE;
            return this;
        }

        /** A check box under the message; AlertDialog.isChecked() reads it. */
        public Builder setCheckBox(boolean checked, CharSequence text) {
            this.checkBoxChecked = checked;
            this.checkBoxText = text;
            return this;
        }

        public AlertDialog create() {
            AlertDialog dialog = new AlertDialog(context, theme);
            if (customTitle != null) {
                dialog.setCustomTitle(customTitle);
            } else if (title != null) {
                dialog.setTitle(title);
            }
            if (message != null) {
                dialog.setMessage(message);
            }
            if (icon != null) {
                dialog.setIcon(icon);
            } else if (iconId != 0) {
                dialog.setIcon(iconId);
            } else if (iconAttribute != 0) {
                dialog.setIconAttribute(iconAttribute);
            }
            int[] whiches = {BUTTON_POSITIVE, BUTTON_NEGATIVE, BUTTON_NEUTRAL};
            for (int i = 0; i < 3; i++) {
                if (buttonTexts[i] != null) {
                    dialog.setButton(whiches[i], buttonTexts[i], buttonListeners[i]);
                }
            }
            View content = view;
            if (content == null && viewLayoutId != 0) {
                content = LayoutInflater.from(context).inflate(viewLayoutId, null);
            }
            if (items != null) {
                dialog.listView = createList(dialog);
                content = stack(content, dialog.listView);
            }
            if (checkBoxText != null) {
                dialog.checkBox = new CheckBox(context);
                dialog.checkBox.setText(checkBoxText);
                dialog.checkBox.setChecked(checkBoxChecked);
                content = stack(content, dialog.checkBox);
            }
            if (content != null) {
                dialog.setView(content);
            }
            dialog.setCancelable(cancelable);
            if (cancelable) {
                dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
            }
            dialog.hapticFeedbackEnabled = hapticFeedbackEnabled;
            dialog.setEnableEnterAnim(enterAnim);
            dialog.setOnCancelListener(onCancelListener);
            dialog.setOnKeyListener(onKeyListener);
            dialog.setOnDismissListener(onDismissListener);
            if (onShowListener != null) {
                dialog.setOnShowListener(onShowListener);
            }
            return dialog;
        }

        public AlertDialog show() {
            AlertDialog dialog = create();
            dialog.show();
            return dialog;
        }

        private View stack(View top, View bottom) {
            if (top == null) {
                return bottom;
            }
            LinearLayout layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.addView(top);
            layout.addView(bottom);
            return layout;
        }

        private ListView createList(AlertDialog dialog) {
            ListView list = new ListView(context);
            int layout = choiceMode == ListView.CHOICE_MODE_SINGLE ? android.R.layout.simple_list_item_single_choice
                    : choiceMode == ListView.CHOICE_MODE_MULTIPLE ? android.R.layout.simple_list_item_multiple_choice
                    : android.R.layout.simple_list_item_1;
            list.setAdapter(new ArrayAdapter<>(context, layout, android.R.id.text1, items));
            list.setChoiceMode(choiceMode);
            if (choiceMode == ListView.CHOICE_MODE_SINGLE && checkedItem >= 0) {
                list.setItemChecked(checkedItem, true);
            } else if (choiceMode == ListView.CHOICE_MODE_MULTIPLE && checkedItems != null) {
                for (int i = 0; i < checkedItems.length; i++) {
                    list.setItemChecked(i, checkedItems[i]);
                }
            }
            list.setOnItemClickListener((parent, itemView, position, id) -> {
                if (choiceMode == ListView.CHOICE_MODE_MULTIPLE) {
                    boolean checked = list.isItemChecked(position);
                    if (checkedItems != null && position < checkedItems.length) {
                        checkedItems[position] = checked;
                    }
                    if (multiChoiceListener != null) {
                        multiChoiceListener.onClick(dialog, position, checked);
                    }
                    return;
                }
                if (itemsListener != null) {
                    itemsListener.onClick(dialog, position);
                }
                if (choiceMode == ListView.CHOICE_MODE_NONE) {
                    dialog.dismiss();
                }
            });
            return list;
        }
    }
}
