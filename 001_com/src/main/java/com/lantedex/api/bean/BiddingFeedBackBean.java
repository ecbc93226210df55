// Stand-in for com.lantedex.api.bean.BiddingFeedBackBean of the UMT ad SDK core, missing from the first commit: the auction result handed to a network: the winner's and the loser's price and the loss reason.
package com.lantedex.api.bean;

public class BiddingFeedBackBean {
    public static class Bid {
        private final long price;
        private final long adnId;

        public Bid(long price, long adnId) {
            this.price = price;
            this.adnId = adnId;
        }

        public long getPrice() { return price; }
        public long getAdnId() { return adnId; }
    }

    private final Bid succBean;
    private final Bid failBean;
    private final int lossType;

    public BiddingFeedBackBean(Bid succBean, Bid failBean, int lossType) {
        this.succBean = succBean;
        this.failBean = failBean;
        this.lossType = lossType;
    }

    public Bid getSuccBean() { return succBean; }
    public Bid getFailBean() { return failBean; }
    /** 1..4, the network-side loss reasons. */
    public int getLossType() { return lossType; }
}
