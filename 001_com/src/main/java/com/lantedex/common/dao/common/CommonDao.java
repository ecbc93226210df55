// Stand-in for com.lantedex.common.dao.common.CommonDao of the UMT ad SDK core, missing from the first commit: the key-value table.
package com.lantedex.common.dao.common;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lantedex.common.dao.BaseDao;

public class CommonDao extends BaseDao<CommonData> {
    public CommonDao(Context context) {
        super(context);
    }

    public void save(CommonData data) {
        ContentValues v = new ContentValues();
        v.put("key", data.key);
        v.put("value", data.value);
        // Saving a key that already exists replaces its stored value instead of failing.
        getWritableDb().insertWithOnConflict("common", null, v, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public String get(String key) {
        // Try-with-resources closes the cursor; the result is the first matching value, or null
        // when the key is absent.
        try (Cursor c = getReadableDb().query("common", new String[]{"value"}, "key = ?", new String[]{key}, null, null, null)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }
}
