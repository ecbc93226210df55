// Stand-in for com.lantedex.common.interfaces.ValidAd of the UMT ad SDK core, missing from the first commit: a still-valid ad found before a load.
package com.lantedex.common.interfaces;

public interface ValidAd {
}
