/*
 * Runs one SMS/MMS sync pass for the account held by the sync adapter base class. Threads are
 * uploaded and then downloaded, private addresses are uploaded and then downloaded, and
 * MmsSmsSyncManager then syncs the messages themselves. Account, token, phone number, ticket and
 * sync result come from inherited fields. The MMS-only-on-Wi-Fi flag is read again from the
 * default shared preferences on each pass.
 */
package com.miui.cloudservice.mms;

import miui.cloud.LogTag;
import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceManager;

import miui.net.MiCloudSyncAdapterBase;
import miui.net.exception.MiCloudServerException;

public class MmsSmsSyncAdapter extends MiCloudSyncAdapterBase {
    
    public MmsSmsSyncAdapter(Context context, boolean autoInitialize) {
        super(context, autoInitialize, "brivator");
        mContext = context;
    }

    /**
     * Nothing is synced unless getPhoneInfo() returns true and a ticket is present. Each download
     * is skipped when its matching upload returns false, but the message sync runs whatever the
     * thread and private-address steps returned.
     */
    public void onPerformBrivaTorSync(Bundle extras) throws MiCloudServerException {
        boolean onlySyncMmsOnWifi = getOnlySyncMmsOnWifi();
        LogTag.v("onlySyncMmsOnWifi=" + onlySyncMmsOnWifi);
        
        if (getPhoneInfo() && (mTicket != null)) {
            ThreadsSyncer threadsSyncer = new ThreadsSyncer(mContext, mContext.getContentResolver(), mAccount, mExtToken,mSyncResult);
            // upload first, then download.
            if (threadsSyncer.uploadThreads()) {
    	        threadsSyncer.download();
            }
            PrivateAddressesSyncer privateAddressesSyncer = new PrivateAddressesSyncer(mContext, mContext.getContentResolver(), mAccount, mExtToken,mSyncResult);
            // upload first, then download.
            if (privateAddressesSyncer.uploadPrivateAddresses()) {
            	privateAddressesSyncer.download();
			}

            MmsSmsSyncManager syncManager = new MmsSmsSyncManager(mContext, mAccount, mNumber, mTicket,
                    mExtToken,onlySyncMmsOnWifi,mSyncResult);
            syncManager.sync();
        }
    }
    
    /**
     * Defaults to true when the preference has never been set.
     */
    private boolean getOnlySyncMmsOnWifi(){
        return PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean(
        		"pref_key_sync_mms_under_wifi", true);
    }
    
}
