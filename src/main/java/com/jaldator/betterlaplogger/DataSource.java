/*
 * Wraps the logs.db database for the rest of the app, storing each data row and each log-info
 * record as JSON text tagged with a log number. Callers must call open() before any other method,
 * because every query goes through the database field that open() sets. Data rows are read in
 * ascending _id order, so getFirstXRows and removeFirstXRows both address the oldest rows of a
 * log. The log-info methods that update a record read its JSON, change it, and write it back to
 * the row whose logid equals the record's own "logNumber" value.
 */
package com.jaldator.betterlaplogger;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class DataSource {

    /**
     * This field stays null until open() runs, so calling any query method first throws a
     * NullPointerException.
     */
    private SQLiteDatabase database;
    private DB dbHelper;
    /**
     * The column order here fixes the cursor indexes that cursorToData reads: 0 is the id, 1 is
     * the JSON text, 2 is the log id.
     */
    private String[] allColumnsLog = { DB.COLUMN_ID,
            DB.COLUMN_DATA, DB.COLUMN_LOGID };
    private String[] allColumnsLogInfo = { DB.COLUMN_ID,
            DB.COLUMN_LOGINFO, DB.COLUMN_LOGID };

    public DataSource(Context context) {
        dbHelper = new DB(context);
    }

    public void open() throws SQLException {
        database = dbHelper.getWritableDatabase();
    }

    public void close() {
        dbHelper.close();
    }

    /*Data Methods*/
    public DATA createData(JSONObject jsonData, long logId) {
        ContentValues values = new ContentValues();
        values.put(DB.COLUMN_DATA, jsonData.toString());
        values.put(DB.COLUMN_LOGID, logId);
        // insert returns the new row's _id, or -1 on failure. The row is read back by that id so
        // the returned object carries its database id.
        long insertId = database.insert(DB.TABLE_LOGS, null, values);
        Cursor cursor = database.query(DB.TABLE_LOGS,
                allColumnsLog, DB.COLUMN_ID + " = " + insertId, null,
                null, null, null);
        cursor.moveToFirst();
        DATA newData = cursorToData(cursor);
        cursor.close();
        return newData;
    }

    public void deleteData(DATA data) {
        long id = data.getId();
        System.out.println("Data deleted with id: " + id);
        database.delete(DB.TABLE_LOGS, DB.COLUMN_ID
                + " = " + id, null);
    }

    /**
     * Expects the cursor to be positioned on a row that has the allColumnsLog layout.
     */
    private DATA cursorToData(Cursor cursor) {
        DATA data = new DATA();
        data.setId(cursor.getLong(0));
        data.setData(new JSONObject(cursor.getString(1)));
        data.setLogId(cursor.getLong(2));
        return data;
    }

    public List<JSONObject> getAllRows(long logId) {
        List<JSONObject> data = new ArrayList<>();

        Cursor cursor = database.query(DB.TABLE_LOGS,
                allColumnsLog, DB.COLUMN_LOGID + " = ?", new String[] {String.valueOf(logId)}, null, null,
                DB.COLUMN_ID + " asc");

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            JSONObject d = new JSONObject(cursor.getString(1));
            data.add(d);
            cursor.moveToNext();
        }
        // make sure to close the cursor
        cursor.close();
        return data;
    }

    /**
     * numberOfRows becomes the SQL LIMIT. For example, if a log holds 10 rows and numberOfRows is
     * 4, this returns the 4 rows with the lowest _id values.
     */
    public List<JSONObject> getFirstXRows(long logId, long numberOfRows) {
        List<JSONObject> data = new ArrayList<>();

        Cursor cursor = database.query(DB.TABLE_LOGS,
                allColumnsLog, DB.COLUMN_LOGID + " = ?", new String[] {String.valueOf(logId)}, null, null,
                DB.COLUMN_ID + " asc", String.valueOf(numberOfRows));

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            JSONObject d = new JSONObject(cursor.getString(1));
            data.add(d);
            cursor.moveToNext();
        }
        // make sure to close the cursor
        cursor.close();
        return data;
    }

    /**
     * This uses the same ascending-_id ordering and LIMIT as getFirstXRows. Calling it with the
     * same arguments therefore deletes exactly the rows that call returned, as long as none of
     * those rows was removed in between.
     */
    public void removeFirstXRows(long logId, long numberOfRows) {
        database.execSQL("DELETE FROM " + DB.TABLE_LOGS + " WHERE " + DB.COLUMN_ID +
                " in (select " + DB.COLUMN_ID + " from " + DB.TABLE_LOGS +
                " where " + DB.COLUMN_LOGID + " =" + String.valueOf(logId) +
                " order by " + DB.COLUMN_ID + " asc LIMIT " +
                String.valueOf(numberOfRows) + ");");
    }

    public long getNextLogNumber() {
        long nextLogNumber = 0;

        // MAX over an empty table still yields one row with a NULL value, which getLong reads as
        // 0. An empty table therefore gives log number 1, and a highest logid of 4 gives 5.
        Cursor cursor = database.rawQuery("SELECT MAX(logid) FROM loginfos", null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            nextLogNumber = cursor.getLong(0);
            break;
        }

        cursor.close();

        return (nextLogNumber + 1);
    }

    public long getNumberRows(long logId) {
        long number = 0;

        // COUNT(*) always returns exactly one row, so the loop reads a single value. It yields 0
        // when the log has no rows.
        Cursor cursor = database.rawQuery("SELECT COUNT(*) FROM " + DB.TABLE_LOGS +
                " WHERE " + DB.COLUMN_LOGID + " = " + String.valueOf(logId), null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            number = cursor.getLong(0);
            break;
        }

        cursor.close();

        return number;
    }

    public DATA getNewestData(long logId) {
        DATA data = null;

        Cursor cursor = database.query(DB.TABLE_LOGS,
                allColumnsLog, DB.COLUMN_LOGID + " = ?", new String[] {String.valueOf(logId)}, null, null,
                DB.COLUMN_ID + " asc");

        // On an empty result, moveToLast leaves isAfterLast true, so the loop is skipped and the
        // method returns null. Otherwise the last row in ascending order is the one with the
        // highest _id.
        cursor.moveToLast();
        while (!cursor.isAfterLast()) {
            data = cursorToData(cursor);

            break;
        }

        cursor.close();

        return data;
    }

    /*Log Info Methods*/
    public LogInfo createLogInfo(JSONObject logInfo, long logId) {
        ContentValues values = new ContentValues();
        values.put(DB.COLUMN_LOGINFO, logInfo.toString());
        values.put(DB.COLUMN_LOGID, logId);
        long insertId = database.insert(DB.TABLE_LOGINFOS, null, values);
        Cursor cursor = database.query(DB.TABLE_LOGINFOS,
                allColumnsLogInfo, DB.COLUMN_ID + " = " + insertId, null,
                null, null, null);
        cursor.moveToFirst();
        LogInfo newLogInfo = cursorToLogInfo(cursor);
        cursor.close();
        return newLogInfo;
    }

    /**
     * This deletes every loginfos row with this logid. The data rows in the logs table are left
     * untouched.
     */
    public void deleteLogInfo(long logId) {
        database.delete(DB.TABLE_LOGINFOS, DB.COLUMN_LOGID
                + " = " + logId, null);
    }

    private LogInfo cursorToLogInfo(Cursor cursor) {
        LogInfo logInfo = new LogInfo();
        logInfo.setId(cursor.getLong(0));
        logInfo.setLogInfo(new JSONObject(cursor.getString(1)));
        logInfo.setLogId(cursor.getLong(2));
        return logInfo;
    }

    /**
     * This reads across all logs, not just one, and picks the record with the highest _id. It
     * returns null when the table is empty.
     */
    public JSONObject getNewestLogInfo() {
        JSONObject logInfo = null;

        Cursor cursor = database.query(DB.TABLE_LOGINFOS,
                this.allColumnsLogInfo, null, null, null, null,
                DB.COLUMN_ID + " asc");

        cursor.moveToLast();
        while (!cursor.isAfterLast()) {
            logInfo = cursorToLogInfo(cursor).getLogInfo();

            break;
        }

        cursor.close();

        return logInfo;
    }

    /**
     * The target row is chosen by the JSON's "logNumber" field, not by a separate parameter. The
     * return value is the number of rows changed; it is 0 when no row has that logid.
     */
    public int updateLogInfo(JSONObject logInfo) {
        ContentValues values = new ContentValues();
        values.put(DB.COLUMN_LOGINFO, logInfo.toString());

        return database.update(DB.TABLE_LOGINFOS, values, DB.COLUMN_LOGID + "=" +
                String.valueOf(logInfo.getLong("logNumber")), null);
    }

    /**
     * This reads and rewrites one log's info record inside a transaction.
     */
    public JSONObject updateLogStop(long logId) {
        database.beginTransaction();
        JSONObject logInfo = null;
        Cursor cursor = database.query(DB.TABLE_LOGINFOS,
                this.allColumnsLogInfo, DB.COLUMN_LOGID + "=" +
                        String.valueOf(logId), null, null, null, null);

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            logInfo = cursorToLogInfo(cursor).getLogInfo();
            break;
        }
        cursor.close();
        int updateCount = 0;
        if (logInfo != null) {

            // A record that has no "Status" key gets 1. A record that already has one gets 3,
            // whatever its old value was.
            if (logInfo.has("Status"))
                logInfo.put("Status", 3);
            else
                logInfo.put("Status", 1);

            ContentValues values = new ContentValues();
            values.put(DB.COLUMN_LOGINFO, logInfo.toString());

            updateCount = database.update(DB.TABLE_LOGINFOS, values, DB.COLUMN_LOGID + "=" +
                    String.valueOf(logInfo.getLong("logNumber")), null);
        }
            // The transaction commits only when exactly one row changed. Otherwise endTransaction
            // rolls the update back, but the returned JSON still holds the new status.
            if (updateCount == 1)
                database.setTransactionSuccessful();

        database.endTransaction();

        return logInfo;
    }

    /**
     * This works like updateLogStop but sets an arbitrary key to val. If no record exists for
     * logId, nothing is written and null is returned.
     */
    public JSONObject updateLogValue(String key, Object val, long logId) {
        database.beginTransaction();
        JSONObject logInfo = null;
        Cursor cursor = database.query(DB.TABLE_LOGINFOS,
                this.allColumnsLogInfo, DB.COLUMN_LOGID + "=" +
                        String.valueOf(logId), null, null, null, null);

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            logInfo = cursorToLogInfo(cursor).getLogInfo();
            break;
        }
        cursor.close();
        int updateCount = 0;
        if (logInfo != null) {
            logInfo.put(key, val);

            ContentValues values = new ContentValues();
            values.put(DB.COLUMN_LOGINFO, logInfo.toString());

            updateCount = database.update(DB.TABLE_LOGINFOS, values, DB.COLUMN_LOGID + "=" +
                    String.valueOf(logInfo.getLong("logNumber")), null);
        }
        if (updateCount == 1)
            database.setTransactionSuccessful();

        database.endTransaction();

        return logInfo;
    }

    /**
     * order is appended directly after "_id" in the ORDER BY clause, so callers pass "asc" or
     * "desc".
     */
    public List<JSONObject> getAllLogInfos(String order) {
        List<JSONObject> logInfos = new ArrayList<JSONObject>();

        Cursor cursor = database.query(DB.TABLE_LOGINFOS,
                allColumnsLogInfo, null, null, null, null,
                DB.COLUMN_ID + " " + order);

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            JSONObject logInfo = new JSONObject(cursor.getString(1));
            logInfos.add(logInfo);
            cursor.moveToNext();
        }
        // make sure to close the cursor
        cursor.close();
        return logInfos;
    }

    /**
     * This returns the first matching record, or null when the log has no info row.
     */
    public JSONObject getLogInfo(long logId) {
        JSONObject logInfo = null;

        Cursor cursor = database.query(DB.TABLE_LOGINFOS,
                allColumnsLogInfo, DB.COLUMN_LOGID + "=" + logId, null, null, null,
                null);

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            logInfo = new JSONObject(cursor.getString(1));
            break;
        }

        cursor.close();

        return logInfo;
    }

    /**
     * This empties both tables by dropping and recreating them with the same statements
     * DB.onCreate uses. _id numbering starts again from 1.
     */
    public void resetDataTable(Context context) {
        database.execSQL("DROP TABLE IF EXISTS " + DB.TABLE_LOGS);
        database.execSQL("DROP TABLE IF EXISTS " + DB.TABLE_LOGINFOS);
        database.execSQL(DB.LOGS_CREATE);
        database.execSQL(DB.LOGINFOS_CREATE);
    }

}
