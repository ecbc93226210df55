// Stand-in for com.lantedex.common.request.BiddingGroup of the UMT ad SDK core, missing from the first commit: the network requests bid together.
package com.lantedex.common.request;

import java.util.ArrayList;
import java.util.List;

public class BiddingGroup {
    public static class RequestList {
        public final List<AdnRequest> list = new ArrayList<>();
    }

    public int requestCount;
    public final RequestList requests = new RequestList();
    public long maxAdTime;
}
