/*
 * Turns the mediation layer's bidding feedback into the values that the SDK's win and loss notices
 * take: a single price for a win and a filled loss-info object for a loss. Both helpers are
 * stateless and accept a null bean, returning 0 or an empty info object.
 */
package com.lantedex.network.merak;

import com.lantedex.api.bean.BiddingFeedBackBean;
import com.ubix.ssp.open.UBiXAdLossInfo;

public final class MerakBiddingUtils {

    /**
     * 获取竞价价格：竞败方价格大于 0 时返回竞败方价格，否则返回胜出方价格。
     *
     * @return 价格。
     */
    public static long getSecondPrice(BiddingFeedBackBean bean) {
        if (bean == null) {
            return 0;
        }
        // Example: a losing price of 80 and a winning price of 100 give 80; a losing price of 0
        // gives 100.
        if (bean.getFailBean().getPrice() > 0) {
            return bean.getFailBean().getPrice();
        } else {
            return bean.getSuccBean().getPrice();
        }
    }

    /**
     * 获取竞败通知信息。
     *
     * @return 竞败信息。
     */
    public static UBiXAdLossInfo getFailInfo(BiddingFeedBackBean bean) {
        UBiXAdLossInfo lossInfo = new UBiXAdLossInfo();
        if (bean == null) {
            return lossInfo;
        }
        // Any exception while reading the bean, such as a missing success bean, is printed, and
        // the info filled so far is still returned.
        try {
            lossInfo.winPrice = bean.getSuccBean().getPrice();
            lossInfo.winPlatform = mapWinPlatform(bean.getSuccBean().getAdnId());
            // Loss types 1 to 4 map to fixed reason codes; any other type, including 0, falls
            // through to the default code.
            switch (bean.getLossType()) {
                case 1:
                    lossInfo.lossReason = "103";
                    break;
                case 2:
                    lossInfo.lossReason = "104";
                    break;
                case 3:
                    lossInfo.lossReason = "101";
                    break;
                case 4:
                    lossInfo.lossReason = "102";
                    break;
                default:
                    lossInfo.lossReason = "106";
                    break;
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }

        return lossInfo;
    }

    /**
     * Maps the winner's network id to the platform name string sent in the loss notice; ids
     * outside 1 to 7 give "other".
     */
    private static String mapWinPlatform(long adnId) {
        if (adnId == 6) {
            return "chuanshanjia";
        } else if (adnId == 5) {
            return "elnoto";
        } else if (adnId == 3) {
            return "kuaishou";
        } else if (adnId == 4) {
            return "baiqingteng";
        } else if (adnId == 2) {
            return "youlianghui";
        } else if (adnId == 7) {
            return "qumeng";
        } else if (adnId == 1) {
            return "UBiX";
        } else {
            return "other";
        }
    }
}
