/*
 * Stores serialized AdnInfo messages in the appinfo table, one row per pair of app id and adn id,
 * with the app id always read from ConfigManager.sdkConfig. saveAdnInfo encodes with MessageNano
 * and upserts, queryAdn parses one row back, and loadCache copies all rows of the app into the
 * static AdnCache maps. Each method catches and logs its own exceptions.
 */
package com.lantedex.common.dao.adn;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lantedex.base.bean.AdnCache;
import com.lantedex.base.bean.nano.AdnInfo;
import com.lantedex.common.config.ConfigManager;
import com.lantedex.common.dao.BaseDao;
import com.lantedex.utils.log.ErrorLogger;
import com.lantedex.utils.pb.google.MessageNano;

public class AdnDao extends BaseDao<AdnInfo> {

    public static final String TAG = "AdnDao";
    public static final String TABLE_NAME = "appinfo";

    /**
     * The table has no unique constraint on appid and app_adn_id; saveAdnInfo keeps one row per
     * pair by checking for a row before it inserts.
     */
    public static void createTable(SQLiteDatabase db) {
        db.execSQL("create table if not exists " + TABLE_NAME +
                "(_id integer primary key autoincrement," +
                "appid text, " +
                "app_adn_id text," +
                "adn_info blob," +
                "timestamp integer)");
    }
    public static void dropTable(SQLiteDatabase db) {
        db.execSQL("drop table if exists " + TABLE_NAME);
    }

    public AdnDao(Context context) {
        super(context);
    }

    /**
     * Reads every matching row and parses its adn_info blob, keeping the last one, so with
     * duplicate rows the final one in cursor order wins. No match returns null, and a database or
     * parse error is logged and also yields null.
     */
    public AdnInfo queryAdn(String adnId) {
        try {
            Cursor cursor = getReadableDb().rawQuery("select * from " + TABLE_NAME + " where appid = ? and app_adn_id = ? ",
                    new String[]{ConfigManager.sdkConfig.appId, adnId});
            AdnInfo appInfo = null;
            while (cursor.moveToNext()) {
                byte[] config = cursor.getBlob(cursor.getColumnIndex("adn_info"));
                appInfo = AdnInfo.parseFrom(config);
            }
            cursor.close();
            return appInfo;
        } catch (Exception e) {
            ErrorLogger.logException(e);
            return null;
        }
    }

    /**
     * Serializes before touching the table, so a message that cannot be encoded leaves the stored
     * row unchanged. The row count picks update or insert, and both stamp the row with the current
     * wall-clock time in milliseconds.
     */
    public void saveAdnInfo(String adnId, AdnInfo adnInfo) {
        try {
            SQLiteDatabase db = getWritableDb();
            byte[] config = MessageNano.toByteArray(adnInfo);
            Cursor cursor = db.rawQuery("select * from " + TABLE_NAME + " where appid = ? and app_adn_id = ?",
                    new String[]{ConfigManager.sdkConfig.appId, adnId});

            if (cursor !=null && cursor.getCount() > 0) {
                // 有数据，则更新
                db.execSQL("update " + TABLE_NAME + " set adn_info=?,timestamp=?" + " where appid = ? and app_adn_id = ? ",
                        new Object[]{config, System.currentTimeMillis(), ConfigManager.sdkConfig.appId, adnId});
            }
            else {
                // 无数据，则插入
                db.execSQL("insert into " + TABLE_NAME + "(appid,app_adn_id,adn_info,timestamp) values(?,?,?,?)",
                        new Object[]{ ConfigManager.sdkConfig.appId, adnId, config, System.currentTimeMillis()});
            }
            if (cursor !=null) {
                cursor.close();
            }
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
    }

    public void loadCache() {
        try {
            // Entries with the same key are overwritten, but the maps are never cleared first, so
            // entries from earlier loads stay.
            Cursor cursor = getReadableDb().rawQuery("select * from " + TABLE_NAME + " where appid = ?", new String[]{ConfigManager.sdkConfig.appId});
            while (cursor.moveToNext()) {
                byte[] config = cursor.getBlob(cursor.getColumnIndex("adn_info"));
                AdnInfo appInfo = AdnInfo.parseFrom(config);
                // Cache the entry by its adn id and its config by its slot key, both prefixed with the app id
                AdnCache.adnInfoMap.put(ConfigManager.sdkConfig.appId + appInfo.header.adnId, appInfo);
                // For app id "A1" and adn id "23" the info key is "A123"; the config map builds
                // its key the same way from the header's slot key.
                AdnCache.adnConfigMap.put(ConfigManager.sdkConfig.appId + appInfo.header.slotKey, appInfo.config);
            }
            cursor.close();
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
    }
}
