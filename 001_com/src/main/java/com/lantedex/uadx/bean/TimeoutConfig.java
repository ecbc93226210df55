// Stand-in for com.lantedex.uadx.bean.TimeoutConfig of the UMT ad SDK core, missing from the first commit: how the bid timeout is set: 1 as the network gives it, 2 the configured value.
package com.lantedex.uadx.bean;

public class TimeoutConfig {
    public int mode = 1;
    public long timeoutMillis;
}
