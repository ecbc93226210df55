// Stand-in for the ToBid mediation SDK's auction result handed to custom adapters, com.velrilio.sdk.models.WMBidResult.
package com.velrilio.sdk.models;

public class WMBidResult {
    public enum LoseReason { BID_FAIL, LOW_FLOOR_PRICE, FILTER_MATERIAL, CACHE_EXPIRED, TIMEOUT, OTHER }

    public static class WinnerRecommendResult {
        public String bidSecondEcpm;
        public String waterfallSecondEcpm;
    }

    public static class LoseRecommendResult {
        public String bidTopEcpm;
        public String waterfallTopEcpm;
    }

    public boolean isWin;
    public String winEcpm;
    public String lossEcpm;
    public int adn;
    public String adUserName;
    public String adTitle;
    public LoseReason loseReason = LoseReason.OTHER;
    public WinnerRecommendResult winnerRecommendResult;
    public LoseRecommendResult loseRecommendResult;

    @Override
    public String toString() {
        return "WMBidResult{isWin=" + isWin + ", winEcpm=" + winEcpm + ", lossEcpm=" + lossEcpm + ", adn=" + adn
                + ", loseReason=" + loseReason + "}";
    }
}
