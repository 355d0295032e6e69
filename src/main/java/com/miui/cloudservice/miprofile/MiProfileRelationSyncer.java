/*
 * Downloads profile-card relation records through PdcSyncer and stores each one locally. The
 * static sync entry builds a fresh syncer for each call, bound to the "cloudcard"/"relation"
 * server adapter and the current Xiaomi account. It runs the initial-sync check and then the
 * download, whose callback sends relation records to onRelationDownloaded. Any exception from the
 * check or the download is logged and not passed to the caller.
 */
package com.miui.cloudservice.miprofile;

import miui.cloud.common.XLogger;

import android.accounts.Account;
import android.content.Context;
import android.text.TextUtils;

import com.miui.cloudservice.miprofile.schema.MiProfileRelationSchema;
import com.xiaomi.micloudsdk.pdc.Pdc4SyncServerAdapter;
import com.xiaomi.opensdk.pdc.PdcSyncer;
import com.xiaomi.opensdk.pdc.SyncRecord;

import miui.accounts.ExtraAccountManager;

public class MiProfileRelationSyncer {
    private static final String TAG = "MiProfileRelationSyncer";

    private Context mContext;
    private Pdc4SyncServerAdapter mSyncServer;
    private PdcSyncer mPdcSyncer;
    /**
     * Passed unchanged to MiProfileDatabase.updateMiProfileRelation for every relation that is
     * stored.
     */
    private boolean mIsPushRelation = false;
    private Account mAccount;

    public static void sync(Context context, boolean pushRelation) {
        MiProfileRelationSyncer syncer = new MiProfileRelationSyncer(context, pushRelation);
        syncer.sync();
    }

    private MiProfileRelationSyncer(Context context, boolean pushRelation) {
        mIsPushRelation = pushRelation;
        mContext = context;
        mSyncServer = new Pdc4SyncServerAdapter("cloudcard", "relation");
        mPdcSyncer = new PdcSyncer(mContext);
        // Read once here; onRelationDownloaded compares each relation's sourceId with this
        // account's name.
        mAccount = ExtraAccountManager.getXiaomiAccount(mContext);
    }
    
    private void sync() {
        XLogger.debug(TAG, "sync()...");
        try {
            // Runs before download, so if the initial-sync check throws, the download is skipped.
            MiProfileHelper.checkMiProfileInitialSync(mContext, mPdcSyncer);
            download();
        } catch (Exception e) {
            XLogger.error(TAG, "sync() exception", e);
        }
    }

    private void download() {
        mPdcSyncer.download(mSyncServer, new MiProfileClientDownload() {
            @Override
            public boolean onRecordDownloaded(SyncRecord record) {
                // Records of other types are not stored but still get true, the same answer
                // relation records get.
                if (TextUtils.equals("relation", record.type)) {
                    return onRelationDownloaded(record);
                }
                return true;
            }
        });
    }

    // stores a downloaded relation unless it is the current account's own
    private boolean onRelationDownloaded(SyncRecord record) {
        XLogger.logv("onRelationDownloaded(): relation = " + record.contentJson.toString());

        MiProfileRelationSchema schema = MiProfileRelationSchema.fromSyncRecord(record);
        if (schema != null) {
            if (TextUtils.equals(schema.sourceId, mAccount.name)) {
                XLogger.warn(TAG, "onRelationDownloaded(): ignore my relation");
            } else {
                MiProfileDatabase.updateMiProfileRelation(mContext, schema, mIsPushRelation);
                // A one-second pause follows each stored relation that is mutual (iKnow and
                // knowMe), slowing the download loop for those records only; an interrupt just
                // ends the pause early.
                if (schema.iKnow && schema.knowMe) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                    }
                }
            }
        }

        // Returns true in every case, including a null schema and a skipped own relation.
        return true;
    }
}
