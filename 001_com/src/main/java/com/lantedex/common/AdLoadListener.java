// Stand-in for com.lantedex.common.AdLoadListener of the UMT ad SDK core, missing from the first commit: the banner manager's load listener.
package com.lantedex.common;

public abstract class AdLoadListener extends LoadListener {
}
