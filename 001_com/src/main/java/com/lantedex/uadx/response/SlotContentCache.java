/*
 * Holds process-wide string-keyed caches: slot strategy entries, which SlotContentUpdater stores
 * and evicts by slotId, and material data, plus a text dump of the cached slots.
 */
package com.lantedex.uadx.response;

import com.lantedex.base.bean.nano.SlotCacheEntry;
import com.lantedex.uadx.material.UadxMaterialData;
import com.lantedex.utils.log.ErrorLogger;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 缓存广告位信息
 */
public class SlotContentCache {

    /**
     * 保存广告策略数据的ConcurrentHashMap实例。
     */
    public static final ConcurrentHashMap<String, SlotCacheEntry>
            slotContents = new ConcurrentHashMap<>();

    /**
     * 材料信息
     */
    public static Map<String, UadxMaterialData> materials = new ConcurrentHashMap<>();

    /**
     * Dump当前所有可用的广告缓存。
     */
    public static String dumpSlotContents() {
        // Any failure while iterating or printing is logged, and an empty string is returned
        // instead of propagating it.
        try {
            StringBuilder builder = new StringBuilder();
            for (Map.Entry<String, SlotCacheEntry> entry : SlotContentCache.slotContents.entrySet()) {
                // Each entry is written as a slotId header followed by its raw slot's toString,
                // with no separator after the content.
                builder.append("---------slotId:")
                        .append(entry.getKey())
                        .append("  slotContent:\n")
                        .append(entry.getValue().rawSlot.toString());
            }
            return builder.toString();
        } catch (Throwable e) {
            ErrorLogger.error(e);
            return "";
        }
    }
}
