/*
 * Turns a bid outcome delivered as a WMBidResult into the win or loss report a UMTBiddingFeedBack
 * expects, sending one only when the bidding type is 1 and both objects are present.
 * handleBiddingResult picks a price from the result's recommendation fields. On a loss it also
 * fills in the winner's network id, source label, ad title and a numeric loss reason, looked up
 * through the two static tables keyed by the result's adn id. Errors are logged and never reach
 * the caller.
 */
package com.lantedex.network.custom.tobid;

import android.text.TextUtils;
import android.util.Log;

import com.lantedex.api.bean.UMTBiddingFeedBack;
import com.velrilio.sdk.models.WMBidResult;

import java.util.HashMap;
import java.util.Map;

public class BiddingUtils {

    private static final String TAG = "BiddingUtils";

    // Mapping from ToBid's ADN id to this SDK's ADN id
    static final Map<Integer, String> TOBID_TO_UBIDDING_ADN_MAP = new HashMap<Integer, String>() {
        {
            put(16, "2");  // GDT
            put(19, "3");  // KUAISHOU
            put(21, "4");  // BAIDU
            put(22, "5");  // ELNOTO
            put(13, "6");  // TOUTIAO
            put(28, "7");  // QUMENG
            put(35, "10"); // MSH
        }
    };

    /**
     * Display labels for the winner's network, keyed by the same adn id; ids not listed fall back
     * to getWinnerAdSource.
     */
    static final Map<Integer, String> TOBID_ADN_SOURCE_MAP = new HashMap<Integer, String>() {
        {
            put(1, "MOBVISTA(Mintegral)");
            put(4, "Vungle");
            put(5, "Applovin");
            put(6, "Unityads");
            put(7, "ironSource");
            put(9, "Sigmob");
            put(11, "Admob");
            put(13, "TOUTIAO");
            put(16, "GDT");
            put(19, "KUAISHOU");
            put(20, "KLEVIN");
            put(21, "BAIDU");
            put(22, "ELNOTO");
            put(27, "ADSCOPE");
            put(28, "QUMENG");
            put(29, "TAPTAP");
            put(30, "PANGLE");
            put(31, "APPLOVIN_MAX");
            put(33, "REKLAMUP");
            put(35, "美数");
            put(36, "HONOR");
            put(37, "INMOBI");
            put(38, "VIVOADN");
            put(39, "BILLOWLINK");
            put(41, "章鱼");
            put(42, "倍业");

        }
    };

    /**
     * Does nothing when either argument is null or adnBiddingType is not 1.
     */
    public static void handleBiddingResult(WMBidResult biddingResult, int adnBiddingType, UMTBiddingFeedBack biddingFeedBack) {
        if (biddingResult != null && biddingFeedBack != null) {
            // 1: bidding
            if (adnBiddingType == 1) {
                try {
                    Map<String, String> reportParams = new HashMap<>();
                    if (biddingResult.isWin) {
                        // 获胜通知，必填参数
                        String secondPriceCent;
                        try {
                            if (biddingResult.winnerRecommendResult != null) {
                                if (TextUtils.isEmpty(biddingResult.winnerRecommendResult.bidSecondEcpm)) {
                                    secondPriceCent = biddingResult.winnerRecommendResult.waterfallSecondEcpm;
                                } else if (TextUtils.isEmpty(biddingResult.winnerRecommendResult.waterfallSecondEcpm)) {
                                    secondPriceCent = biddingResult.winnerRecommendResult.bidSecondEcpm;
                                } else {
                                    long bidSecondEcpm = Long.parseLong(biddingResult.winnerRecommendResult.bidSecondEcpm);
                                    long waterfallSecondEcpm = Long.parseLong(biddingResult.winnerRecommendResult.waterfallSecondEcpm);
                                    secondPriceCent = String.valueOf(Math.max(bidSecondEcpm, waterfallSecondEcpm));
                                }
                            } else {
                                secondPriceCent = biddingResult.winEcpm;
                            }
                        } catch (Throwable e) {
                            secondPriceCent = biddingResult.winEcpm;
                            Log.e(TAG, "parse winnerRecommendResult error: " + e.getMessage());
                        }
                        // If the chosen second price is still empty and lossEcpm is set, lossEcpm
                        // is reported instead.
                        reportParams.put("secondPriceCent", TextUtils.isEmpty(secondPriceCent) && !TextUtils.isEmpty(biddingResult.lossEcpm) ? biddingResult.lossEcpm : secondPriceCent);
                        biddingFeedBack.notifyBiddingWin(reportParams);
                    } else {
                        // 失败通知，必填参数
                        String winnerPriceCent;
                        try {
                            if (biddingResult.loseRecommendResult != null) {
                                if (TextUtils.isEmpty(biddingResult.loseRecommendResult.bidTopEcpm)) {
                                    winnerPriceCent = biddingResult.loseRecommendResult.waterfallTopEcpm;
                                } else if (TextUtils.isEmpty(biddingResult.loseRecommendResult.waterfallTopEcpm)) {
                                    winnerPriceCent = biddingResult.loseRecommendResult.bidTopEcpm;
                                } else {
                                    long bidTopEcpm = Long.parseLong(biddingResult.loseRecommendResult.bidTopEcpm);
                                    long waterfallTopEcpm = Long.parseLong(biddingResult.loseRecommendResult.waterfallTopEcpm);
                                    winnerPriceCent = String.valueOf(Math.max(bidTopEcpm, waterfallTopEcpm));
                                }
                            } else {
                                winnerPriceCent = biddingResult.winEcpm;
                            }
                        } catch (Throwable e) {
                            winnerPriceCent = biddingResult.winEcpm;
                            Log.e(TAG, "parse loseRecommendResult error: " + e.getMessage());
                        }
                        reportParams.put("winnerPriceCent", winnerPriceCent);

                        // An unknown id gives an empty string rather than a missing key.
                        String winnerADNID = TOBID_TO_UBIDDING_ADN_MAP.get(biddingResult.adn);
                        reportParams.put("winnerADNID", winnerADNID == null ? "" : winnerADNID);
                        reportParams.put("winnerAdSource", mapWinnerAdSource(biddingResult));
                        reportParams.put("winnerAdTitle", !TextUtils.isEmpty(biddingResult.adTitle) ? biddingResult.adTitle : "");

                        // Maps each listed loseReason to a fixed numeric code and any other value
                        // to 6; a null loseReason makes the switch throw, so the outer catch logs
                        // it and no loss is reported.
                        int lossReason;
                        switch (biddingResult.loseReason) {
                            case BID_FAIL:
                                lossReason = 2;
                                break;
                            case LOW_FLOOR_PRICE:
                                lossReason = 1;
                                break;
                            case FILTER_MATERIAL:
                                lossReason = 4;
                                break;
                            case CACHE_EXPIRED:
                                lossReason = 5;
                                break;
                            case TIMEOUT:
                                lossReason = 3;
                                break;
                            default:
                                lossReason = 6;
                                break;
                        }
                        reportParams.put("lossReason", String.valueOf(lossReason));
                        biddingFeedBack.notifyBiddingLoss(reportParams);
                    }
                } catch (Throwable e) {
                    Log.e(TAG, "handleBiddingResult error: " + e.getMessage());
                }
            }
        }
    }

    /**
     * Prefers the table label, then the result's own user name, then an id-based label.
     */
    private static String mapWinnerAdSource(final WMBidResult biddingResult) {
        String mappedAdSource = TOBID_ADN_SOURCE_MAP.get(biddingResult.adn);
        if (!TextUtils.isEmpty(mappedAdSource)) {
            return mappedAdSource;
        }

        return getWinnerAdSource(biddingResult);
    }

    private static String getWinnerAdSource(final WMBidResult biddingResult) {
        // Without adUserName the label is a fixed prefix followed by the id, so id 99 ends in
        // ":99".
        return (!TextUtils.isEmpty(biddingResult.adUserName)) ? biddingResult.adUserName : "ToBid ADN ID:" + biddingResult.adn;
    }

}
