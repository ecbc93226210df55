// Stand-in for com.lantedex.common.dao.config.ConfigDao of the UMT ad SDK core, missing from the first commit: the table holding the one stored SDK config.
package com.lantedex.common.dao.config;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lantedex.common.dao.BaseDao;
import com.lantedex.utils.pb.google.MessageNano;

public class ConfigDao extends BaseDao<ConfigData> {
    public ConfigDao(Context context) {
        super(context);
    }

    public void save(ConfigData data) {
        ContentValues v = new ContentValues();
        v.put("id", 1);
        v.put("data", MessageNano.toByteArray(data));
        getWritableDb().insertWithOnConflict("config", null, v, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void deleteAll() {
        getWritableDb().delete("config", null, null);
    }

    public ConfigData getConfig() {
        try (Cursor c = getReadableDb().query("config", new String[]{"data"}, null, null, null, null, null)) {
            return c.moveToFirst() ? ConfigData.parseFrom(c.getBlob(0)) : null;
        }
    }
}
