// Stand-in for the UBiX ad network SDK's auction loss notice, com.ubix.ssp.open.UBiXAdLossInfo.
package com.ubix.ssp.open;

public class UBiXAdLossInfo {
    public long winPrice;
    public String winPlatform;
    public String lossReason;
}
