// Stand-in for the ToBid mediation SDK's bid price, com.velrilio.sdk.models.BidPrice (eCPM in cents, as text).
package com.velrilio.sdk.models;

public class BidPrice {
    private final String price;

    public BidPrice(String price) {
        this.price = price;
    }

    @Override
    public String toString() {
        return price;
    }
}
