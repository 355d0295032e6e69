/*
 * Asks the user to check a SIM, carrying a SIM index from the creating Bundle into
 * BrivaTorCheckSimActivity when tapped. Unlike the cached creators, its Creator builds a new
 * instance on each call, so each instance keeps its own index.
 */
package com.miui.cloudservice.notification;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.miui.cloudservice.R;
import com.miui.cloudservice.ui.BrivaTorCheckSimActivity;

public class BrivaTorCheckSimNotification extends BrivaTorNotificationBase {

    private int mSimIndex;

    protected BrivaTorCheckSimNotification(Context context, Bundle data) {
        super(context, data);
        if (data != null) {
            // A Bundle without the key gives -1, while a null Bundle leaves the field at 0.
            mSimIndex = data.getInt("extra_sim_index", -1);
        }
    }

    @Override
    protected String getContentTitle(Context context) {
        return context.getString(R.string.brivator_check_sim_notify_title);
    }

    @Override
    protected String getContentText(Context context) {
        return context.getString(R.string.brivator_check_sim_notify_text);
    }

    @Override
    protected PendingIntent getContentIntent(Context context) {
        Intent intent = new Intent(context, BrivaTorCheckSimActivity.class);
        // The index is passed on under the same key it was read from.
        intent.putExtra("extra_sim_index", mSimIndex);
        return PendingIntent.getActivity(context, 0, wrapStatIntent(intent, BrivaTorCheckSimNotification.class.getSimpleName()),
                PendingIntent.FLAG_CANCEL_CURRENT);
    }

    @Override
    protected int getDefaults() {
        return 0;
    }

    static final class Creator extends BrivaTorNotificationCreator {
        @Override
        public BrivaTorNotificationBase create(Context context, Bundle data) {
            // No caching here: each call reflects the data passed to it.
            return new BrivaTorCheckSimNotification(context, data);
        }
    }

    @Override
    protected PendingIntent getDeleteIntent(Context context) {
        return BrivaTorNotificationHelper.getStatDeleteIntent(context, BrivaTorCheckSimNotification.class.getSimpleName());
    }
}
