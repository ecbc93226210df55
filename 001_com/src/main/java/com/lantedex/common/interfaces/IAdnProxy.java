// Stand-in for com.lantedex.common.interfaces.IAdnProxy of the UMT ad SDK core, missing from the first commit: what a custom feed ad reads of its request.
package com.lantedex.common.interfaces;

public interface IAdnProxy {
    int getMuteStatus();

    int getVideoPlayNetType();

    String getAdnName();

    int getBiddingType();
}
