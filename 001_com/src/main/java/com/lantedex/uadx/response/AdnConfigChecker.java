/*
 * Checks a slot's strategy configuration and turns its ADN strategies into a load plan on the
 * AdxConfig. processAdnList validates first, then passes each strategy to addAdnCandidate.
 * addAdnCandidate builds a request, resolves the ADN from the supplied map and files the request
 * into either the single direct group or a per-level group. The plan is replaced on every
 * processAdnList call, and a valid strategy that yields an empty plan is reported as its own
 * error.
 */
package com.lantedex.uadx.response;

import com.lantedex.base.bean.ErrorInfo;
import com.lantedex.base.bean.nano.AdnInfo;
import com.lantedex.base.nano.AdnAdSlot;
import com.lantedex.base.nano.SlotProto;
import com.lantedex.common.config.app.AppInfo;
import com.lantedex.constant.ErrorConstant;
import com.lantedex.uadx.bean.AdnLoadPlan;
import com.lantedex.uadx.bean.AdxConfig;
import com.lantedex.uadx.bean.AdxRequest;
import com.lantedex.uadx.bean.SlotConfig;
import com.lantedex.utils.helper.AdnHelper;
import com.lantedex.utils.helper.RequestHelper;
import com.lantedex.utils.log.ErrorLogger;

import java.util.concurrent.ConcurrentHashMap;

public class AdnConfigChecker {

    /**
     * 校验广告策略数据
     *
     * @param adxConfig 广告位配置
     * @return 错误信息，为null时表示校验通过
     */
    public static ErrorInfo validateStrategy(AdxConfig adxConfig) {

        SlotConfig slot = adxConfig.slotConfig;
        if (slot == null) {
            return new ErrorInfo(ErrorConstant.STRATEGY_PARAMS_ERROR, "did not have slot config!");
        } else {
            SlotProto.Data.Slot conf = slot.content;
            if (conf != null && conf.setting != null) {
                // A non-positive levelTime fails before strategies are examined, so levelTime 0
                // with strategies present still yields STRATEGY_PARAMS_ERROR; addAdnCandidate
                // later copies this value into every level group.
                if (conf.setting.levelTime <= 0) {
                    return new ErrorInfo(ErrorConstant.STRATEGY_PARAMS_ERROR, "level time < 0");
                }

                if (conf.adnStrategies != null && conf.adnStrategies.length != 0) {
                    return null;
                } else {
                    return new ErrorInfo(ErrorConstant.STRATEGY_NO_PARAMS_ERROR, "did not have adn config!");
                }
            } else {
                // A missing content or setting reports the same error as a missing slot config.
                return new ErrorInfo(ErrorConstant.STRATEGY_PARAMS_ERROR, "did not have slot config!");
            }
        }
    }

    /**
     * 处理当前广告位可用的广告列表
     *
     * @param adxConfig   广告位配置
     * @param adnInfoList 当前可用的ADN列表
     * @return 错误信息，为null时表示成功
     */
    public static ErrorInfo processAdnList(
            AdxConfig adxConfig,
            ConcurrentHashMap<String, AdnInfo> adnInfoList) {

        ErrorInfo result = validateStrategy(adxConfig);
        // The plan is reset before the validation result is checked, so a failed validation still
        // leaves an empty AdnLoadPlan on the config.
        adxConfig.loadPlan = new AdnLoadPlan();

        if (result == null) {
            for (SlotProto.Data.Slot.AdnStrategy slot : adxConfig.slotConfig.content.adnStrategies) {
                addAdnCandidate(adxConfig, slot, adnInfoList);
            }
            // Only loadType 1 and 2 candidates are counted, so a list whose ADNs are all absent
            // from the map, or whose loadTypes are all other values, ends in
            // STRATEGY_NO_ADN_ERROR.
            int adnNum = adxConfig.loadPlan.levelCount + adxConfig.loadPlan.directCount;
            if (adnNum == 0) {
                return new ErrorInfo(ErrorConstant.STRATEGY_NO_ADN_ERROR);
            }
        }
        return result;
    }

    /**
     * 根据ADN广告位配置创建候选列表
     *
     * @param adxConfig   广告位配置
     * @param adnSlot     ADN广告位策略
     * @param adnInfoList 当前可用的ADN列表
     */
    public static void addAdnCandidate(AdxConfig adxConfig, SlotProto.Data.Slot.AdnStrategy adnSlot,
            ConcurrentHashMap<String, AdnInfo> adnInfoList) {

        AdxRequest adxRequest = new AdxRequest(adnSlot);
        AdnHelper.applyParams(
                adxRequest.params,
                adnSlot.adSlot,
                AdnHelper.buildParams(adxConfig.requestInfo.extras, adnSlot)
        );

        // The lookup key is the app id concatenated with the strategy's adnId; without a match the
        // candidate is dropped and the request built above is discarded.
        AdnInfo adnInfo = adnInfoList.get(AppInfo.appId + adnSlot.adSlot.adnId);
        if (adnInfo == null) {
            ErrorLogger.error("");
            return;
        }
        adxRequest.adn = adnInfo;

        RequestHelper.setupRequest(adxConfig, adnSlot, adnInfoList, adxRequest);

        // 加入当前广告位信息
        adxRequest.extra.requestId = adxConfig.requestId;

        AdnAdSlot slot = adnSlot.adSlot;
        // All loadType 1 requests go into one direct group and get only the slot timeout; any
        // loadType other than 1 or 2 is set up but never added to the plan.
        if (slot.loadType == 1) {
            adxConfig.loadPlan.directGroup.requests.add(adxRequest);
            adxRequest.extra.timeout = adxConfig.slotConfig.content.setting.timeout;
            adxConfig.loadPlan.adnKeys.add(adxRequest.adn.config.adnId + adxRequest.strategy.adSlot.adnSlotId);
            adxConfig.loadPlan.directCount++;
        } else if (slot.loadType == 2) {
            // Entries of the same level share one group.
            AdnLoadPlan.Group group = adxConfig.loadPlan.levelGroups.get(slot.level);
            adxConfig.loadPlan.adnKeys.add(adxRequest.adn.config.adnId + adxRequest.strategy.adSlot.adnSlotId);
            // The first entry at a level creates the group with the slot-wide levelTime and its
            // own priority, and later entries raise the priority to the maximum. For example,
            // priorities 3 then 5 at level 1 give one group of two requests with priority 5 and
            // add 2 to levelCount.
            if (group == null) {
                group = new AdnLoadPlan.Group();
                group.levelTime = (adxConfig.slotConfig.content.setting.levelTime);
                adxRequest.extra.timeout = adxConfig.slotConfig.content.setting.timeout;
                adxRequest.extra.levelTime = group.levelTime;
                group.requests.add(adxRequest);
                group.priority = (slot.priority);
                adxConfig.loadPlan.levelGroups.put(slot.level, group);
            } else {
                group.priority = (Math.max(group.priority, adnSlot.adSlot.priority));
                adxRequest.extra.timeout = adxConfig.slotConfig.content.setting.timeout;
                adxRequest.extra.levelTime = group.levelTime;
                group.requests.add(adxRequest);
            }
            adxConfig.loadPlan.levelCount++;
        }
    }
}
