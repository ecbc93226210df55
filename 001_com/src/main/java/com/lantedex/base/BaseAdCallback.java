// Stand-in for com.lantedex.base.BaseAdCallback of the UMT ad SDK core, missing from the first commit: a callback that records which states it has reached.
package com.lantedex.base;

import java.util.HashSet;
import java.util.Set;

public class BaseAdCallback {
    private final Set<Integer> states = new HashSet<>();

    public synchronized boolean hasReached(int state) {
        return states.contains(state);
    }

    public synchronized void recordState(int state) {
        states.add(state);
    }
}
