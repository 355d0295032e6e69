// Stand-in for the MiPush SDK's internal stat database, StatDatabase: one table of event rows.
package com.xiaomi.mipush.sdk.a.a;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class StatDatabase extends SQLiteOpenHelper {
    // Database file name
    public static final String DATABASE_NAME = "push_stat.db";

    StatDatabase(Context context, String path) {
        super(context, path, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY AUTOINCREMENT, content TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    static void insert(Context context, String path, String content) {
        StatDatabase helper = new StatDatabase(context, path);
        try {
            ContentValues values = new ContentValues();
            values.put("content", content);
            helper.getWritableDatabase().insert("events", null, values);
        } finally {
            helper.close();
        }
    }
}
