/*
 * Defines the SQLite schema behind logs.db: a "logs" table and a "loginfos" table, each with an
 * autoincrement _id, a text payload column and the log number it belongs to. DataSource opens it
 * through getWritableDatabase. That call runs onCreate when the file is new and onUpgrade when
 * DATABASE_VERSION is higher than the stored version.
 */
package com.jaldator.betterlaplogger;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DB extends SQLiteOpenHelper {

    public static final String TABLE_LOGS = "logs";
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_DATA = "data";
    public static final String COLUMN_LOGID = "logid";

    public static final String TABLE_LOGINFOS = "loginfos";
    public static final String COLUMN_LOGINFO = "loginfo";

    private static final String DATABASE_NAME = "logs.db";
    /**
     * Raising this number makes onUpgrade run on existing installs, which drops both tables and
     * every row in them.
     */
    private static final int DATABASE_VERSION = 2;

    // Database creation sql statement
    public static final String LOGS_CREATE = "create table " + TABLE_LOGS
            + "(" + COLUMN_ID + " integer primary key autoincrement, " + COLUMN_DATA
            + " text not null, " + COLUMN_LOGID + " integer not null)";

    /**
     * This table has the same shape as the logs table. Rows in the two tables are linked only by
     * an equal logid value; there is no foreign key.
     */
    public static final String LOGINFOS_CREATE = "create table " + TABLE_LOGINFOS
            + "(" + COLUMN_ID + " integer primary key autoincrement, " + COLUMN_LOGINFO
            + " text not null, " + COLUMN_LOGID + " integer not null)";

    public DB(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        database.execSQL(LOGS_CREATE);
        database.execSQL(LOGINFOS_CREATE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.w(DB.class.getName(),
                "Upgrading database from version " + oldVersion + " to "
                        + newVersion + ", which will destroy all old data");
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_LOGS);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_LOGINFOS);
        // Recreating the tables through onCreate keeps an upgraded database identical in schema to
        // a fresh install.
        onCreate(db);
    }

}
