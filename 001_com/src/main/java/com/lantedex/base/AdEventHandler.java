// Stand-in for com.lantedex.base.AdEventHandler of the UMT ad SDK core, missing from the first commit: a handler of an ad's events.
package com.lantedex.base;

public interface AdEventHandler {
}
