// Stand-in for com.lantedex.common.InnerAdListener of the UMT ad SDK core, missing from the first commit: the feed manager's load listener.
package com.lantedex.common;

public abstract class InnerAdListener extends LoadListener {
}
