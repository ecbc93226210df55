// Stand-in for com.lantedex.base.StatusTracker of the UMT ad SDK core, missing from the first commit: a tracker of the statuses an ad went through.
package com.lantedex.base;

import java.util.HashSet;
import java.util.Set;

public class StatusTracker {
    protected int status;
    private final Set<Integer> seen = new HashSet<>();

    public synchronized void setStatus(int status) {
        this.status = status;
        seen.add(status);
    }

    public synchronized boolean hasStatus(int status) {
        return seen.contains(status);
    }
}
