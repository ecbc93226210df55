// Stand-in for com.lantedex.common.interfaces.LoadedAd of the UMT ad SDK core, missing from the first commit: an ad a loader hands out.
package com.lantedex.common.interfaces;

public interface LoadedAd {
}
