// Stand-in for com.lantedex.common.dao.BaseDao of the UMT ad SDK core, missing from the first commit: the SDK's SQLite database (umt_ads.db) under the DAOs.
package com.lantedex.common.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lantedex.common.dao.adn.AdnDao;
import com.lantedex.common.dao.adslot.AdSlotDao;

public abstract class BaseDao<T> {
    private static SQLiteOpenHelper helper;

    /**
     * The helper is built once per process under the class lock, from the first caller's
     * application context; contexts passed to later constructors are ignored.
     */
    public BaseDao(Context context) {
        synchronized (BaseDao.class) {
            if (helper == null) {
                // Version 1; raising it would run onUpgrade, which here does nothing, so no
                // existing table would change.
                helper = new SQLiteOpenHelper(context.getApplicationContext(), "umt_ads.db", null, 1) {
                    @Override
                    public void onCreate(SQLiteDatabase db) {
                        AdnDao.createTable(db);
                        AdSlotDao.createTable(db);
                        db.execSQL("create table if not exists common(key text primary key, value text)");
                        // ConfigDao always writes with id 1, so this table holds at most one row.
                        db.execSQL("create table if not exists config(id integer primary key, data blob)");
                        db.execSQL("create table if not exists material(id text primary key, created integer, data blob)");
                        db.execSQL("create table if not exists uadx_material(id text primary key, created integer, data blob)");
                    }

                    @Override
                    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                    }
                };
            }
        }
    }

    /**
     * Opening may create or open the database file, which can block on disk.
     */
    public SQLiteDatabase getReadableDb() {
        return helper.getReadableDatabase();
    }

    public SQLiteDatabase getWritableDb() {
        return helper.getWritableDatabase();
    }
}
