// Stand-in (internal) for the common part of the ToBid mediation SDK's custom ad adapter bases: the request
// settings the host gives (bidding type, timeouts, header-bidding response, user) and the load results.
package com.velrilio.sdk.custom;

import android.content.Context;

import com.velrilio.sdk.base.WMAdapterError;
import com.velrilio.sdk.models.BidPrice;
import com.velrilio.sdk.models.WMBidResult;

import java.util.HashMap;
import java.util.Map;

public abstract class WMCustomAdapterBase extends WMCustomEvents {
    /** 1 client bidding, 0 server bidding, -1 none. */
    public int biddingType = -1;
    public int bidTimeout;
    public int loadTimeout = 5000;
    public String hbResponseStr;
    public String userId = "";

    public abstract void loadAd(Context context, Map<String, Object> localExtra, Map<String, Object> serverExtra);

    public abstract boolean isReady();

    public void destroyAd() {
    }

    public void notifyBiddingResult(WMBidResult result) {
    }

    public int getBiddingType() {
        return biddingType;
    }

    public int getBidTimeout() {
        return bidTimeout;
    }

    public int getLoadTimeout() {
        return loadTimeout;
    }

    public String getHbResponseStr() {
        return hbResponseStr;
    }

    public String getUserId() {
        return userId;
    }

    public Object getChannelObject() {
        return null;
    }

    public Map<String, String> getBiddingToken(Context context, Map<String, Object> localExtra, Map<String, Object> serverExtra) {
        return null;
    }

    public Map<String, Object> getMediaExtraOption() {
        return new HashMap<>();
    }

    public void callLoadSuccess() {
        report("loadSuccess");
    }

    public void callLoadFail(WMAdapterError error) {
        report("loadFail", error);
    }

    public void callLoadBiddingSuccess(BidPrice price) {
        report("loadBiddingSuccess", price);
    }
}
