// Stand-in for com.lantedex.common.dao.MaterialTable of the UMT ad SDK core, missing from the first commit: a table of material records keyed by id, with their creation time.
package com.lantedex.common.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.lantedex.utils.pb.google.MessageNano;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class MaterialTable<T extends MessageNano> extends BaseDao<T> {
    private final String table;

    protected MaterialTable(Context context, String table) {
        super(context);
        this.table = table;
    }

    protected abstract String idOf(T data);

    protected abstract long createdOf(T data);

    protected abstract T parse(byte[] data);

    public void save(T data) {
        ContentValues v = new ContentValues();
        v.put("id", idOf(data));
        v.put("created", createdOf(data));
        v.put("data", MessageNano.toByteArray(data));
        getWritableDb().insertWithOnConflict(table, null, v, android.database.sqlite.SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void delete(String id) {
        getWritableDb().delete(table, "id = ?", new String[]{id});
    }

    /** Records created at or after startTime, oldest first, at most count. */
    public Map<String, T> query(long startTime, int count) {
        Map<String, T> out = new LinkedHashMap<>();
        try (Cursor c = getReadableDb().query(table, new String[]{"id", "data"}, "created >= ?",
                new String[]{String.valueOf(startTime)}, null, null, "created", String.valueOf(count))) {
            while (c.moveToNext()) out.put(c.getString(0), parse(c.getBlob(1)));
        }
        return out;
    }
}
