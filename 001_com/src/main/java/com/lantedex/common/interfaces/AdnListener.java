// Stand-in for com.lantedex.common.interfaces.AdnListener of the UMT ad SDK core, missing from the first commit: the request side an adapter loads for.
package com.lantedex.common.interfaces;

public interface AdnListener extends AdnProxy {
}
