/*
 * Opens the app's SQLite file at version 1. The first time the file is made, it creates the single
 * device table that the launcher's listener and the push mapping read and write.
 */
package com.tutk.kalay;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's local store: the cameras kept on this phone, one row each in the device table.
 */
public class DatabaseManager extends SQLiteOpenHelper {

    private static final String DB_NAME = "kalay.db";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on existing installs; onCreate runs only
     * when the file is new.
     */
    private static final int DB_VERSION = 1;

    public DatabaseManager(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Columns given no value on insert default to 0. _id grows with each insert, so ordering
        // by it lists cameras in the order they were added.
        db.execSQL("CREATE TABLE device (_id INTEGER PRIMARY KEY AUTOINCREMENT, dev_nickname TEXT, dev_uid TEXT, "
                + "dev_name TEXT, dev_pwd TEXT, view_acc TEXT, view_pwd TEXT, event_notification INTEGER DEFAULT 0, "
                + "camera_channel INTEGER DEFAULT 0, snapshot BLOB, ask_format_sdcard INTEGER DEFAULT 0, "
                + "audioformat INTEGER DEFAULT 0, dev_type INTEGER DEFAULT 0, debug_mode INTEGER DEFAULT 0, "
                + "notification_mode INTEGER DEFAULT 0)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
