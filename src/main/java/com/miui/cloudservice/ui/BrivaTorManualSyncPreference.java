/*
 * A manual-sync list row that keeps its status text, pause icon, progress indicator and action
 * button state in fields, and applies them to the row's views each time the row is bound. Each
 * setter stores its value and calls notifyChanged so the list rebinds the row. Tapping the action
 * button passes the row's key to the registered listener.
 */
package com.miui.cloudservice.ui;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import com.miui.cloudservice.R;

/**
 * One data type on the manual sync page: its sync status, a pause mark or a progress indicator,
 * and an action button (sync now, retry, activate...) that hands the row's authority (its key) to
 * the page.
 */
public class BrivaTorManualSyncPreference extends Preference {

    /**
     * Receives the key of the row whose action button was tapped.
     */
    public interface SyncClickListener {
        void onSyncRequested(String authority);
    }

    private SyncClickListener syncClickListener;
    private CharSequence statusText;
    /**
     * Each visibility holds a View constant such as VISIBLE or GONE. All three start as GONE, so a
     * fresh row shows no pause icon, spinner or button.
     */
    private int pauseIconVisibility = View.GONE;
    private int progressVisibility = View.GONE;
    private int actionVisibility = View.GONE;
    /**
     * Starts false, so a button made visible without setActionVisibility stays disabled.
     */
    private boolean actionEnabled;
    private CharSequence actionText;

    public BrivaTorManualSyncPreference(Context context) {
        super(context);
        setLayoutResource(R.layout.preference_manual_sync);
    }

    public void setOnSyncClickListener(SyncClickListener listener) {
        syncClickListener = listener;
    }

    public void setStatusRes(int resId) {
        setStatusText(getContext().getText(resId));
    }

    public void setStatusText(CharSequence text) {
        statusText = text;
        notifyChanged();
    }

    public void setPauseIconVisibility(int visibility) {
        pauseIconVisibility = visibility;
        notifyChanged();
    }

    public void setProgressVisibility(int visibility) {
        progressVisibility = visibility;
        notifyChanged();
    }

    public void setActionVisibility(int visibility, boolean enabled) {
        actionVisibility = visibility;
        actionEnabled = enabled;
        notifyChanged();
    }

    /**
     * The label is loaded from the resource before delegating, so the one notifyChanged in
     * setActionVisibility covers both the label and the state.
     */
    public void setActionButton(int textRes, int visibility, boolean enabled) {
        actionText = getContext().getText(textRes);
        setActionVisibility(visibility, enabled);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        ((TextView) holder.findViewById(R.id.manual_sync_status)).setText(statusText);
        holder.findViewById(R.id.manual_sync_pause).setVisibility(pauseIconVisibility);
        holder.findViewById(R.id.manual_sync_progress).setVisibility(progressVisibility);
        TextView action = (TextView) holder.findViewById(R.id.manual_sync_action);
        action.setText(actionText);
        action.setVisibility(actionVisibility);
        // The button is enabled only when the caller enabled it and the whole preference is
        // enabled; if either is false it is greyed out.
        action.setEnabled(actionEnabled && isEnabled());
        // The listener is set again on each bind because holders are recycled between rows. The
        // field is read at click time, so a listener set after binding still takes effect.
        action.setOnClickListener(v -> {
            if (syncClickListener != null) {
                syncClickListener.onSyncRequested(getKey());
            }
        });
    }
}
