// Stand-in for com.lantedex.api.bean.AdnErrorInfo of the UMT ad SDK core, missing from the first commit: one network's failure within a request.
package com.lantedex.api.bean;

public class AdnErrorInfo {
    public final String adnId;
    public final String slotId;
    public final String code;
    public final String msg;
    public final long priceOrTypeId;

    public AdnErrorInfo(String adnId, String slotId, String code, String msg, long priceOrTypeId) {
        this.adnId = adnId;
        this.slotId = slotId;
        this.code = code;
        this.msg = msg;
        this.priceOrTypeId = priceOrTypeId;
    }

    @Override
    public String toString() {
        return adnId + "/" + slotId + ": " + code + " " + msg;
    }
}
