// Stand-in for com.lantedex.api.bean.UMTAdnInfo of the UMT ad SDK core, missing from the first commit: the network and price of a loaded ad.
package com.lantedex.api.bean;

public interface UMTAdnInfo {
    long getEcpm();
}
