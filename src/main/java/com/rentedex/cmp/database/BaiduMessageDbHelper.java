/*
 * Opens the message database file and creates the table on first open. When DATABASE_VERSION
 * rises, it drops and recreates the table, which discards every stored row.
 */
package com.rentedex.cmp.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * SQLite数据库操作类
 */
public class BaiduMessageDbHelper extends SQLiteOpenHelper {

    private static final String TEXT_TYPE = " TEXT";
    private static final String COMMA_SEP = ",";
    /**
     * Builds CREATE TABLE BaiduMessage (_id INTEGER PRIMARY KEY,time TEXT,title TEXT,content TEXT
     * ). The INTEGER PRIMARY KEY column aliases SQLite's rowid, so an insert without _id gets a
     * fresh id.
     */
    private static final String SQL_CREATE_ENTRIES =
            "CREATE TABLE " + BaiduMessageContract.MessageEntry.TABLE_NAME + " (" +
                    BaiduMessageContract.MessageEntry._ID + " INTEGER PRIMARY KEY" + COMMA_SEP +
                    BaiduMessageContract.MessageEntry.COLUMN_NAME_TIME + " TEXT" + COMMA_SEP +
                    BaiduMessageContract.MessageEntry.COLUMN_NAME_TITLE + " TEXT" + COMMA_SEP +
                    BaiduMessageContract.MessageEntry.COLUMN_NAME_CONTENT + " TEXT" + " )";
    private static final String SQL_DELETE_ENTRIES =
            "DROP TABLE IF EXISTS " + BaiduMessageContract.MessageEntry.TABLE_NAME;
    public static final String DATABASE_NAME = "BaiduMessage.db";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on the next open.
     */
    public static final int DATABASE_VERSION = 1;

    public BaiduMessageDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(SQL_CREATE_ENTRIES);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The drop must come before onCreate, because CREATE TABLE fails if the table already
        // exists.
        db.execSQL(SQL_DELETE_ENTRIES);
        onCreate(db);
    }
    //如果需要更新数据表的结构，请在此处递增数据库版本号
}
