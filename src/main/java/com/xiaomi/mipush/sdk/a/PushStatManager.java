package com.xiaomi.mipush.sdk.a;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import d.g.c.a.a.SharedPreferencesHelper;
import d.g.c.a.d.Jobs;
import d.g.j.e.EventIdChecker;
import d.g.j.e.SwitchSettings;
import d.g.m.a.SwitchId;

public class PushStatManager {
    /**
     * This is volatile so that the double-checked lock in getInstance(Context) never hands out a partly
     * built instance.
     */
    private static volatile PushStatManager instance;
    private String g;
    private String h;
    private final String checkTimeKey;
    Context context;
    com.xiaomi.mipush.sdk.a.b.StatUploader uploader;
    private Jobs.Job deleteJob;
    private final String deleteTimeKey;
    private Jobs.Job dbSizeControlJob;
    private com.xiaomi.mipush.sdk.a.b.ConfigWriter configWriter;
    private final String prefsName;
    private final String uploadTimeKey;
    private Jobs.Job uploadJob;

    private PushStatManager(Context context) {
        this.prefsName = "push_stat_sp";
        this.uploadTimeKey = "upload_time";
        this.deleteTimeKey = "delete_time";
        this.checkTimeKey = "check_time";
        this.uploadJob = new StatUploadJob(this);
        this.dbSizeControlJob = new DbSizeControlJob(this);
        this.deleteJob = new StatDeleteJob(this);
        this.context = context;
    }

    // Absolute path of the stat database
    final String getDbPath() {
        return this.context.getDatabasePath(com.xiaomi.mipush.sdk.a.a.StatDatabase.DATABASE_NAME).getAbsolutePath();
    }

    // Stores the current time under the given key
    final void saveTime(String key) {
        // All three job timestamps share this one file.
        SharedPreferences.Editor edit = this.context.getSharedPreferences("push_stat_sp", Context.MODE_PRIVATE).edit();
        edit.putLong(key, System.currentTimeMillis());
        SharedPreferencesHelper.apply(edit);
    }

    // Reads the StatDataSwitch setting, defaulting to true
    private boolean isStatEnabled() {
        return SwitchSettings.getInstance(this.context).isEnabled(SwitchId.StatDataSwitch.getId(), true);
    }

    /**
     * Only the context from the first call is kept. Later contexts are ignored.
     */
    public static PushStatManager getInstance(Context context) {
        if (instance == null) {
            synchronized (PushStatManager.class) {
                if (instance == null) {
                    instance = new PushStatManager(context);
                }
            }
        }
        return instance;
    }

    public String b() {
        return this.g;
    }

    public void runJob(com.xiaomi.mipush.sdk.a.a.a.StatJobQueue.Job listener) {
        com.xiaomi.mipush.sdk.a.a.a.StatJobQueue.getInstance(this.context).execute(listener);
    }

    public void writeConfig(String configurePath, String request, Boolean writer) {
        if (this.configWriter != null) {
            // A null writer throws on unboxing. Nothing happens while configWriter is null.
            if (writer.booleanValue()) {
                this.configWriter.a(this.context, request, configurePath);
            } else {
                this.configWriter.b(this.context, request, configurePath);
            }
        }
    }

    public String a() {
        return this.h;
    }

    public void addEventList(String eventList) {
        // isEmpty also rejects null, so a null or empty list, or a disabled switch, is dropped
        // silently.
        if (isStatEnabled() && !TextUtils.isEmpty(eventList)) {
            runJob(com.xiaomi.mipush.sdk.a.b.EventListWriter.writeJob(this.context, eventList));
        }
    }

    public void addRecord(d.g.m.a.StatRecord record) {
        // record must be non-null. It is stored only when the switch is on and EventIdChecker
        // accepts its event id.
        if (isStatEnabled() && EventIdChecker.isValid(record.getEventId())) {
            String dbPath = getDbPath();
            runJob(com.xiaomi.mipush.sdk.a.a.StatRecordWriter.writeJob(this.context, dbPath, record));
        }
    }
}
