/*
 * Keeps one lazily built manager that opens DAOs for common values, ad slots, config, materials,
 * uadx materials and adn info. Each DAO call is wrapped in a lock on that manager and a catch
 * block. Callers go through getInstance, whose constructor runs init with the context from
 * BaseUtils, so the static DAO fields are set before any wrapper reads them. Failures never
 * propagate: every wrapper logs through ErrorLogger, writes just return, and reads return null, or
 * an empty string for getCommonValue.
 */
package com.lantedex.common.dao;

import android.content.Context;

import com.lantedex.base.bean.SlotInfo;
import com.lantedex.base.bean.nano.AdnInfo;
import com.lantedex.common.dao.adn.AdnDao;
import com.lantedex.common.dao.adslot.AdSlotDao;
import com.lantedex.common.dao.common.CommonDao;
import com.lantedex.common.dao.common.CommonData;
import com.lantedex.common.dao.config.ConfigDao;
import com.lantedex.common.dao.config.ConfigData;
import com.lantedex.common.dao.material.MaterialDao;
import com.lantedex.common.dao.material.MaterialData;
import com.lantedex.uadx.material.UadxMaterialDao;
import com.lantedex.uadx.material.UadxMaterialData;
import com.lantedex.utils.BaseUtils;
import com.lantedex.utils.log.ErrorLogger;

import java.util.List;
import java.util.Map;

public class DaoManager {

    /**
     * Shared statics that every method below reads; init must have run first, which the
     * constructor guarantees for any manager obtained through getInstance.
     */
    public static CommonDao commonDao;
    public static AdSlotDao adSlotDao;
    public static ConfigDao configDao;
    public static MaterialDao materialDao;
    public static UadxMaterialDao uadxMaterialDao;
    public static AdnDao adnDao;
    public static DaoManager instance;

    public DaoManager() {
        init(BaseUtils.getContext());
    }


    /**
     * Double-checked creation: the outer test skips the lock once the manager exists, and the
     * inner test stops two threads that both saw null from each building one.
     */
    public static DaoManager getInstance() {
        if (instance == null) {
            synchronized (DaoManager.class) {
                if (instance == null) {
                    instance = new DaoManager();
                }
            }
        }
        return instance;
    }


    /**
     * Rebuilds all six DAOs with the given context; because the fields are static, a later call
     * replaces the DAOs for every user of this class.
     */
    public synchronized void init(Context context) {
        commonDao = new CommonDao(context);
        adSlotDao = new AdSlotDao(context);
        configDao = new ConfigDao(context);
        materialDao = new MaterialDao(context);
        uadxMaterialDao = new UadxMaterialDao(context);
        adnDao = new AdnDao(context);
    }

    /**
     * Writes lock the manager like every other method here, so no save interleaves with a read
     * made through the same manager; a DAO exception is logged and swallowed, so the caller cannot
     * tell the save failed.
     */
    public synchronized void saveMaterial(MaterialData data) {
        try {
            materialDao.save(data);

        } catch (Exception e) {
            ErrorLogger.logException(e);

        }
    }

    public synchronized void saveUadxMaterial(UadxMaterialData data) {
        try {
            uadxMaterialDao.save(data);

        } catch (Exception e) {
            ErrorLogger.logException(e);

        }
    }

    public synchronized void deleteUadxMaterial(String materialValue) {
        try {
            uadxMaterialDao.delete(materialValue);

        } catch (Exception e) {
            ErrorLogger.logException(e);

        }
    }


    public synchronized void deleteMaterial(String materialValue) {
        try {
            materialDao.delete(materialValue);

        } catch (Exception e) {
            ErrorLogger.logException(e);

        }
    }

    /**
     * Returns whatever the DAO query gives for the start time and count, or null if it throws, so
     * callers must treat null apart from an empty map.
     */
    public Map<String, UadxMaterialData> getUadxMaterials(long startTime, int count) {
        synchronized (this) {
            try {
                return uadxMaterialDao.query(startTime, count);

            } catch (Exception e) {
                ErrorLogger.logException(e);
                return null;
            }
        }

    }

    public Map<String, MaterialData> getMaterials(long startTime, int count) {
        synchronized (this) {
            try {
                return materialDao.query(startTime, count);

            } catch (Exception e) {
                ErrorLogger.logException(e);
                return null;
            }
        }
    }


    public synchronized void saveSlot(SlotInfo info) {
        try {
            adSlotDao.saveSlot(info);

        } catch (Exception e) {
            ErrorLogger.logException(e);

        }
    }

    /**
     * AdSlotDao catches its own errors and returns null itself, and otherwise returns a SlotInfo
     * even for an unknown slot id.
     */
    public SlotInfo getSlot(String slotId) {
        synchronized (this) {
            try {
                return adSlotDao.querySlot(slotId);

            } catch (Exception e) {
                ErrorLogger.logException(e);
                return null;
            }
        }
    }

    /**
     * Delegates to updateSlotTimestamp, which changes an existing row only and inserts nothing for
     * a slot that is not stored yet.
     */
    public synchronized void updateSlot(SlotInfo info) {
        try {
            adSlotDao.updateSlotTimestamp(info);

        } catch (Exception e) {
            ErrorLogger.logException(e);

        }
    }

    public synchronized void deleteAllSlots() {
        try {
            adSlotDao.deleteAll();

        } catch (Exception e) {
            ErrorLogger.logException(e);

        }
    }

    public List<SlotInfo> getAllSlots() {
        synchronized (this) {
            try {
                return adSlotDao.getAllSlots();

            } catch (Exception e) {
                ErrorLogger.logException(e);
                return null;
            }
        }
    }

    public synchronized void deleteSlot(SlotInfo info) {
        try {
            adSlotDao.deleteSlot(info);

        } catch (Exception e) {
            ErrorLogger.logException(e);

        }
    }

    public synchronized void saveCommonData(CommonData data) {
        try {
            commonDao.save(data);
        } catch (Exception e) {
            ErrorLogger.logException(e);

        }
    }

    public synchronized void saveConfig(ConfigData configData) {
        try {
            configDao.save(configData);

        } catch (Exception e) {
            ErrorLogger.logException(e);

        }
    }

    public synchronized void deleteConfig() {
        try {
            configDao.deleteAll();

        } catch (Exception e) {
            ErrorLogger.logException(e);

        }
    }

    public ConfigData getConfig() {
        synchronized (this) {
            try {
                return configDao.getConfig();

            } catch (Exception e) {
                ErrorLogger.logException(e);
                return null;
            }
        }
    }


    /**
     * On failure this returns an empty string rather than null, unlike the other readers here.
     */
    public synchronized String getCommonValue(String key) {
        try {
            return commonDao.get(key);

        } catch (Exception e) {
            ErrorLogger.logException(e);
            return "";
        }
    }


    /**
     * Copies every stored adn row for the current app id into the AdnCache maps; see
     * AdnDao.loadCache for how keys are formed.
     */
    public synchronized void loadAdnCache() {
        try {
            adnDao.loadCache();
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
    }


    public synchronized void saveAdnInfo(String key, AdnInfo adnInfo) {
        try {
            adnDao.saveAdnInfo(key, adnInfo);
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
    }

    public AdnInfo getAdnInfo(String key) {
        synchronized (this) {
            try {
                return adnDao.queryAdn(key);

            } catch (Exception e) {
                ErrorLogger.logException(e);
                return null;
            }
        }
    }
}
