/*
 * Shows at most one dismissible message in a preference row, picking among three message views in
 * the bound layout by a stored type. showPrimaryMessage and showSecondaryMessage store the type (1
 * or 2) and the text, make the row visible and ask for a rebind. onBindViewHolder then hides every
 * view and shows only the one matching the type. Closing that view reports its type to the
 * registered listener and clears the state, which hides the row again.
 */
package com.miui.cloudservice.ui.preference;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import com.miui.cloudservice.R;

import style.Styleable;

import miuix.animation.Folme;
import miuix.miuixbasewidget.widget.MessageView;

public class MessageViewPreference extends Preference implements Styleable {

    public interface OnMessageCloseListener {
        void onClose(int messageType);
    }

    private MessageView primaryMessageView;
    private MessageView secondaryMessageView;
    private MessageView tertiaryMessageView;
    private OnMessageCloseListener listener;
    /**
     * 0 means no message; 1, 2 and 3 select the primary, secondary and tertiary view in
     * onBindViewHolder.
     */
    private int messageType = 0;
    private CharSequence message = "";

    public MessageViewPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutResource(R.layout.message_view_preference);
        setSelectable(false);
        // The row starts hidden and only appears once a message is shown.
        setVisible(false);
    }

    public void setOnMessageCloseListener(OnMessageCloseListener listener) {
        this.listener = listener;
    }

    public void showPrimaryMessage(CharSequence message) {
        showMessage(1, message);
    }

    public void showSecondaryMessage(CharSequence message) {
        showMessage(2, message);
    }

    /**
     * Resets to type 0 and hides the row; notifyChanged triggers a rebind so the views drop the
     * old message.
     */
    public void clearMessage() {
        this.messageType = 0;
        this.message = "";
        setVisible(false);
        notifyChanged();
    }

    private void showMessage(int messageType, CharSequence message) {
        this.messageType = messageType;
        this.message = message;
        setVisible(true);
        notifyChanged();
    }

    /**
     * Views are reused between binds, so any touch or hover animation left on them is cancelled
     * and the touch listener removed before binding again.
     */
    private void resetTouchAnimation(View view) {
        if (view != null) {
            Folme.useAt(view).touch().cancel();
            Folme.useAt(view).hover().cancel();
            view.setOnTouchListener(null);
        }
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        primaryMessageView = (MessageView) holder.findViewById(R.id.primary_message_view);
        secondaryMessageView = (MessageView) holder.findViewById(R.id.secondary_message_view);
        tertiaryMessageView = (MessageView) holder.findViewById(R.id.tertiary_message_view);
        resetTouchAnimation(primaryMessageView);
        resetTouchAnimation(secondaryMessageView);
        resetTouchAnimation(tertiaryMessageView);
        // Every view starts gone, so a view shown for an earlier type does not stay visible after
        // the type changes; a view missing from the layout is null and is skipped here and in the
        // switch.
        hideAllMessageViews();

        switch (messageType) {
            case 1:
                if (primaryMessageView != null) {
                    primaryMessageView.setMessage(message);
                    primaryMessageView.setVisibility(View.VISIBLE);
                    bindCloseListener(primaryMessageView, 1);
                }
                break;
            case 2:
                if (secondaryMessageView != null) {
                    secondaryMessageView.setMessage(message);
                    secondaryMessageView.setVisibility(View.VISIBLE);
                    bindCloseListener(secondaryMessageView, 2);
                }
                break;
            case 3:
                if (tertiaryMessageView != null) {
                    tertiaryMessageView.setMessage(message);
                    tertiaryMessageView.setVisibility(View.VISIBLE);
                    bindCloseListener(tertiaryMessageView, 3);
                }
                break;
            default:
                break;
        }
    }

    private void hideAllMessageViews() {
        if (primaryMessageView != null) {
            primaryMessageView.setVisibility(View.GONE);
        }
        if (secondaryMessageView != null) {
            secondaryMessageView.setVisibility(View.GONE);
        }
        if (tertiaryMessageView != null) {
            tertiaryMessageView.setVisibility(View.GONE);
        }
    }

    private void bindCloseListener(MessageView messageView, int type) {
        if (messageView != null) {
            // The type is captured in the lambda so the listener learns which view was closed.
            messageView.setOnMessageViewCloseListener(() -> onMessageClosed(type));
        }
    }

    private void onMessageClosed(int messageType) {
        if (listener != null) {
            listener.onClose(messageType);
        }
        // The listener runs before the state is cleared and receives the closed view's type as an
        // argument.
        clearMessage();
    }

    @Override
    public boolean shouldDisableDependents() {
        return false;
    }

    @Override
    public boolean isSelectable() {
        return false;
    }
}
