/*
 * Feed form of the valid-ad check: checkValidAd sets a flag and returns the hook's list, and by
 * default that is a new empty list, never null.
 */
package com.lantedex.base.adapter;

import com.lantedex.api.bean.UMTFeedAd;

import java.util.ArrayList;
import java.util.List;

public abstract class FeedAdapterBase extends ProxyAdapter {
    private boolean hasInterruptLoadCheckValidAd = false;

    public List<UMTFeedAd> interruptLoadCheckValidAd() {
        return new ArrayList<>();
    }

    public List<UMTFeedAd> checkValidAd() {
        hasInterruptLoadCheckValidAd = true;
        return interruptLoadCheckValidAd();
    }

    public boolean hasInterruptLoadCheckValidAd() {
        return hasInterruptLoadCheckValidAd;
    }
}
