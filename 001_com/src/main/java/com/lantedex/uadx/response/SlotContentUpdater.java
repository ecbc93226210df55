/*
 * Applies a server slot response to SlotContentCache.slotContents. The whole response is used only
 * when its status code is 0 and it carries slots; any other response empties the cache. For each
 * slot, the setting's status and updated flag choose between storing the new content, refreshing
 * the cached entry's timestamp, or evicting the slot.
 */
package com.lantedex.uadx.response;

import com.lantedex.base.bean.nano.SlotCacheEntry;
import com.lantedex.base.nano.SlotProto;
import com.lantedex.base.nano.SlotSetting;

/**
 * 根据服务器返回刷新广告位策略缓存。
 */
public class SlotContentUpdater {
    /**
     * 根据服务器返回更新单个广告位策略缓存。
     *
     * @param item        单个广告位策略
     * @param currContent 待填充的缓存对象
     * @return 当前有效的缓存，无效时为null
     */
    public static SlotCacheEntry updateSlotContent(
            SlotProto.Data.Slot item,
            SlotCacheEntry currContent) {
        SlotSetting slotSetting = item.setting;
        if (slotSetting == null) {
            return null;
        }
        // A non-zero status evicts the slot; status 0 keeps it, with updated deciding whether this
        // payload replaces the cached entry.
        if (slotSetting.status == 0) {
            if (slotSetting.updated) {
                currContent.slotId = slotSetting.slotId;
                currContent.strategyId = slotSetting.strategyId;
                currContent.cacheTime = slotSetting.cacheTime;
                currContent.requestCount = item.requestCount;
                currContent.requestInterval = item.requestInterval;
                // Cache the raw data
                currContent.rawSlot = item;
                // Record update time
                currContent.updateTime = System.currentTimeMillis();
                // Build the content signature
                currContent.signature = slotSetting.slotId + slotSetting.version +
                        (item.tag != null ? item.tag.name : "") +
                        (item.tag != null ? item.tag.value : "");
                // The signature joins slotId, version, tag name and tag value, so slotId "s1",
                // version 3 and no tag give "s13"; this entry replaces any earlier one for that
                // slotId.
                SlotContentCache.slotContents.put(slotSetting.slotId, currContent);
                return currContent;
            } else {
                currContent.updateTime = System.currentTimeMillis();
                currContent.slotId = slotSetting.slotId;
                // The passed entry only supplies the key here; the caller gets the cached entry,
                // or null when the slot was never stored.
                currContent = SlotContentCache.slotContents.get(currContent.slotId);
                if (currContent != null) {
                    // Reset the update timestamp
                    currContent.updateTime = System.currentTimeMillis();
                }
                return currContent;
            }
        } else {
            currContent.slotId = slotSetting.slotId;
            SlotContentCache.slotContents.remove(currContent.slotId);
            return null;
        }
    }

    /**
     * 刷新本广告位
     */
    public static void updateSlotContents(SlotProto proto) {
        SlotProto.Data.Slot[] content = null;
        // state stays -1 when data or status is missing, so such a response clears the cache just
        // like a non-zero code.
        int state = -1;
        SlotProto.Data root = proto.data;
        if (root != null
                && root.status != null) {
            state = root.status.code;
        }
        if (root != null
                && state == 0) {
            content = root.slots;
            // Slots missing from a non-empty list stay cached, and the per-slot return value is
            // not used.
            if (content.length > 0) {
                SlotCacheEntry currContent = null;
                for (SlotProto.Data.Slot item : content) {
                    currContent = new SlotCacheEntry();
                    updateSlotContent(item, currContent);
                }
                return;
            }
        }
        SlotContentCache.slotContents.clear();
    }
}
