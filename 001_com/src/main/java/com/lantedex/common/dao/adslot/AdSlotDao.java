/*
 * Persists per-slot settings in the AdSlotInfo table, one row per pair of app id and slot id, with
 * the app id always ConfigManager.sdkConfig.appId. The two protobuf configs are stored as
 * serialized blobs. saveSlot upserts a full SlotInfo, updateSlotTimestamp rewrites only the
 * timestamp and optionally the uadx config of an existing row, and querySlot and getAllSlots
 * rebuild SlotInfo objects column by column. Each write runs in a SQLite transaction marked
 * successful only after its statements run, so a failure rolls it back, and all exceptions are
 * caught and logged here.
 */
package com.lantedex.common.dao.adslot;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lantedex.base.bean.SlotInfo;
import com.lantedex.base.bean.nano.UadxSlotConfig;
import com.lantedex.base.nano.SlotProto.SlotConfigs.SlotConfigParser;
import com.lantedex.common.config.ConfigManager;
import com.lantedex.common.dao.BaseDao;
import com.lantedex.utils.log.ErrorLogger;
import com.lantedex.utils.pb.google.MessageNano;

import java.util.ArrayList;
import java.util.List;

public class AdSlotDao extends BaseDao<SlotInfo> {

    public static final String TAG = "AdSlotDao";

    public static final String TABLE_NAME = "AdSlotInfo";


    /**
     * Nothing in the schema enforces one row per appid and slotid; saveSlot keeps that by checking
     * for a row before inserting, and the updates match on both columns.
     */
    public static void createTable(SQLiteDatabase db) {
        db.execSQL("create table if not exists " + TABLE_NAME +
                "(_id integer primary key autoincrement, " +
                "appid text," +
                "slotid text," +
                "md5 text," +
                "timestamp integer," +
                "slotconfig blob," +
                "uadxslotconfig blob," +
                "extra text," +
                "adtype integer," +
                "uid text)");
    }


    public static void dropTable(SQLiteDatabase db) {
        db.execSQL("drop table if exists " + TABLE_NAME);
    }


    public AdSlotDao(Context context) {
        super(context);
    }


    /**
     * Always creates a SlotInfo, so an unknown slot id returns an object with default fields
     * rather than null; null comes back only when the query or a blob parse throws. With several
     * matching rows each pass overwrites the fields, so the last row's values are returned.
     */
    public SlotInfo querySlot(String slotId) {
        try {
            Cursor cursor = getReadableDb().rawQuery("select * from " + TABLE_NAME + " where appid = ? and slotid = ?",
                    new String[]{ConfigManager.sdkConfig.appId, slotId});
            SlotInfo response = new SlotInfo();
            while (cursor.moveToNext()) {
                response.adType = cursor.getInt(cursor.getColumnIndex("adtype"));
                response.slotId = cursor.getString(cursor.getColumnIndex("slotid"));
                response.md5 = cursor.getString(cursor.getColumnIndex("md5"));
                response.timestamp = cursor.getLong(cursor.getColumnIndex("timestamp"));
                // Each blob goes through its own protobuf parser; a blob that fails to parse sends
                // the whole read to the catch block.
                response.slotConfig = SlotConfigParser.parseFrom(cursor.getBlob(cursor.getColumnIndex("slotconfig")));
                response.uadxSlotConfig = UadxSlotConfig.parseFrom(cursor.getBlob(cursor.getColumnIndex("uadxslotconfig")));
                response.extra = cursor.getString(cursor.getColumnIndex("extra"));
                response.uid = cursor.getString(cursor.getColumnIndex("uid"));
            }
            cursor.close();
            return response;
        } catch (Exception e) {
            ErrorLogger.logException(e);
            return null;
        }
    }

    /**
     * Deletes only the rows of the current app id with this slot id; rows of other app ids with
     * the same slot id stay. endTransaction in finally commits if setTransactionSuccessful ran and
     * rolls back otherwise.
     */
    public void deleteSlot(SlotInfo info) {
        SQLiteDatabase db = null;
        try {
            db = getWritableDb();
            db.beginTransaction();
            db.delete(TABLE_NAME, "appid = ? AND slotid = ?", new String[]{ConfigManager.sdkConfig.appId, info.slotId});
            db.setTransactionSuccessful();
        } catch (Exception e) {
            ErrorLogger.logException(e);
        } finally {
            if (db != null) {
                db.endTransaction();
            }
        }

    }

    /**
     * Both configs are serialized before the existence check, so an encoding failure jumps to the
     * catch block before anything is written, and the transaction ends without being marked
     * successful.
     */
    public void saveSlot(SlotInfo slotInfo) {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = getWritableDb();
            db.beginTransaction();

            byte[] slotConfig = MessageNano.toByteArray(slotInfo.slotConfig);
            byte[] slotCache = MessageNano.toByteArray(slotInfo.uadxSlotConfig);

            // The row count decides between update and insert. The update rewrites every column,
            // key columns included with the same values, so the row ends up as a fresh insert
            // would leave it, apart from _id.
            cursor = db.rawQuery("select * from " + TABLE_NAME + " where appid = ? and slotid = ?",
                    new String[]{ConfigManager.sdkConfig.appId, slotInfo.slotId});

            if (cursor != null && cursor.getCount() > 0) {
                db.execSQL("update " + TABLE_NAME +
                                " set " +
                                " appid=?,slotid=?,md5=?,timestamp=?,slotconfig=?,uadxslotconfig=?,extra=?,adtype=?,uid=?" +
                                " where appid = ? and slotid = ?",
                        new Object[]{ConfigManager.sdkConfig.appId,
                                slotInfo.slotId,
                                slotInfo.md5,
                                slotInfo.timestamp,
                                slotConfig,
                                slotCache,
                                slotInfo.extra,
                                slotInfo.adType,
                                slotInfo.uid,
                                ConfigManager.sdkConfig.appId,
                                slotInfo.slotId});
                ErrorLogger.log(TAG, "update");

            } else {

                db.execSQL("insert into " + TABLE_NAME
                        + "(appid,slotid,md5,timestamp,slotconfig,uadxslotconfig,extra,adtype,uid)"
                        + " values(?,?,?,?,?,?,?,?,?)", new Object[]{
                        ConfigManager.sdkConfig.appId,
                        slotInfo.slotId,
                        slotInfo.md5,
                        slotInfo.timestamp,
                        slotConfig,
                        slotCache,
                        slotInfo.extra,
                        slotInfo.adType,
                        slotInfo.uid});

            }

            db.setTransactionSuccessful();
        } catch (Exception e) {
            ErrorLogger.logException(e);
        } finally {
            // The cursor is closed before the transaction ends, and each close is null-guarded
            // because a throw from getWritableDb or from serialization leaves db or cursor unset.
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.endTransaction();
            }
        }
    }

    /**
     * Changes only an existing row: with no match nothing is inserted, the transaction is still
     * marked successful, and the call returns quietly. md5, slotconfig, extra, adtype and uid are
     * never changed here.
     */
    public void updateSlotTimestamp(SlotInfo slotInfo) {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = getWritableDb();
            db.beginTransaction();
            cursor = db.rawQuery("select * from " + TABLE_NAME + " where appid = ? and slotid = ?",
                    new String[]{ConfigManager.sdkConfig.appId, slotInfo.slotId});
            if (cursor != null && cursor.getCount() > 0) {
                // A null uadx config keeps the stored uadxslotconfig blob and changes only the
                // timestamp, while a non-null one replaces the blob. For example, slot "s1" saved
                // with timestamp 100, then updated with timestamp 250 and no uadx config, keeps
                // its old blob with timestamp 250.
                if (slotInfo.uadxSlotConfig != null) {

                    byte[] slotCache = MessageNano.toByteArray(slotInfo.uadxSlotConfig);
                    db.execSQL("update " + TABLE_NAME +
                                    " set " +
                                    " appid=?,slotid=?,timestamp=?, uadxslotconfig=?" +
                                    " where appid = ? and slotid = ?",
                            new Object[]{ConfigManager.sdkConfig.appId,
                                    slotInfo.slotId,
                                    slotInfo.timestamp,
                                    slotCache,
                                    ConfigManager.sdkConfig.appId,
                                    slotInfo.slotId});
                } else {
                    db.execSQL("update " + TABLE_NAME +
                                    " set " +
                                    " appid=?,slotid=?,timestamp=?" +
                                    " where appid = ? and slotid = ?",
                            new Object[]{ConfigManager.sdkConfig.appId,
                                    slotInfo.slotId,
                                    slotInfo.timestamp,
                                    ConfigManager.sdkConfig.appId,
                                    slotInfo.slotId});
                }


                ErrorLogger.log(TAG, "update");

            }

            db.setTransactionSuccessful();
        } catch (Exception e) {
            ErrorLogger.logException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.endTransaction();
            }
        }
    }

    /**
     * Removes every row in the table whatever its app id, unlike the reads and the single-slot
     * delete, which filter on the current app id.
     */
    public void deleteAll() {
        SQLiteDatabase db = null;
        try {
            db = getWritableDb();
            db.beginTransaction();
            db.delete(TABLE_NAME, null, null);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            ErrorLogger.logException(e);
        } finally {
            if (db != null) {
                db.endTransaction();
            }
        }
    }

    /**
     * Builds one SlotInfo per row of the current app id with the same column mapping as querySlot.
     * No rows gives an empty list, while any query or parse failure discards the rows read so far
     * and returns null.
     */
    public List<SlotInfo> getAllSlots() {
        try {
            Cursor cursor = getReadableDb().rawQuery("select * from " + TABLE_NAME + " where appid = ?",
                    new String[]{ConfigManager.sdkConfig.appId});
            List<SlotInfo> response = new ArrayList<>();

            while (cursor.moveToNext()) {
                SlotInfo info = new SlotInfo();
                info.adType = cursor.getInt(cursor.getColumnIndex("adtype"));
                info.slotId = cursor.getString(cursor.getColumnIndex("slotid"));
                info.md5 = cursor.getString(cursor.getColumnIndex("md5"));
                info.timestamp = cursor.getLong(cursor.getColumnIndex("timestamp"));
                info.slotConfig = SlotConfigParser.parseFrom(cursor.getBlob(cursor.getColumnIndex("slotconfig")));
                info.uadxSlotConfig = UadxSlotConfig.parseFrom(cursor.getBlob(cursor.getColumnIndex("uadxslotconfig")));
                info.extra = cursor.getString(cursor.getColumnIndex("extra"));
                info.uid = cursor.getString(cursor.getColumnIndex("uid"));

                response.add(info);
            }
            cursor.close();
            return response;
        } catch (Exception e) {
            ErrorLogger.logException(e);
            return null;
        }
    }

}
