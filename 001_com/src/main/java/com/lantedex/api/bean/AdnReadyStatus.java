// Stand-in for com.lantedex.api.bean.AdnReadyStatus of the UMT ad SDK core, missing from the first commit: whether a loaded ad can still be shown.
package com.lantedex.api.bean;

public enum AdnReadyStatus {
    ADN_READY, ADN_NOT_READY
}
