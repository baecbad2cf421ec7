/*
 * Opens the account database, creating its account table if absent, and reads any table into a
 * list of column-name maps; callers open, use and close the database themselves.
 */
package com.lanrarel.xtieba.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SQLiteUtil {

    //打开数据库，没有账号表时建表
    public static SQLiteDatabase createOrOpenDataBase(String path, Context context) {
        SQLiteDatabase db = context.openOrCreateDatabase(path, Context.MODE_PRIVATE, null);
        // The table has no key, so each userId appears only once if callers update before they
        // insert.
        db.execSQL("CREATE TABLE IF NOT EXISTS account(userId TEXT, userName TEXT, userBDUSS TEXT, userPortrait TEXT, tail TEXT)");
        return db;
    }

    //每行一个Map，键为列名
    public static List<Map<String, String>> query(SQLiteDatabase db, String table) {
        List<Map<String, String>> rows = new ArrayList<>();
        // Null columns select all of them, so each map has every column.
        Cursor cursor = db.query(table, null, null, null, null, null, null);
        while (cursor.moveToNext()) {
            Map<String, String> row = new HashMap<>();
            for (int i = 0; i < cursor.getColumnCount(); i++) {
                // getString returns null for SQL NULL, so a missing tail reads as null.
                row.put(cursor.getColumnName(i), cursor.getString(i));
            }
            rows.add(row);
        }
        cursor.close();
        return rows;
    }

    public static int update(SQLiteDatabase db, String table, ContentValues values, String where, String[] args) {
        return db.update(table, values, where, args);
    }

    public static void closeDataBase(SQLiteDatabase db) {
        db.close();
    }
}
