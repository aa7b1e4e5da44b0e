/*
 * Opens or creates one SQLite file through a lazily built, synchronized singleton. onCreate
 * defines the single cache table the first time the file is made. The table is then reached
 * through the usual SQLiteOpenHelper database getters.
 */
package com.melrolix.jxmobileunifledplatform.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 应用数据库（单例）。表 jx_jsoncache 缓存服务端 JSON：按 usermobile、jsonKey、roleType 存取，
 * jsoncontent 为 JSON 文本的字节。
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "jx.db";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade when an existing database is
     * opened.
     */
    private static final int DB_VERSION = 1;

    private static DatabaseHelper instance;

    private DatabaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    public static synchronized DatabaseHelper getInstance(Context context) {
        if (instance == null) {
            // Stores the application context, so the singleton holds no reference to an Activity
            // that was passed in.
            instance = new DatabaseHelper(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the database file is first created; "if not exists" keeps a repeated run
        // harmless.
        db.execSQL("create table if not exists jx_jsoncache(id integer primary key autoincrement, usermobile text, jsoncontent blob, jsonKey text, version text, roleType text)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
