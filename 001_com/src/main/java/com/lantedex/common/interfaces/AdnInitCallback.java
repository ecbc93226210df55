// Stand-in for com.lantedex.common.interfaces.AdnInitCallback of the UMT ad SDK core, missing from the first commit: the core pipeline's init callback.
package com.lantedex.common.interfaces;

public interface AdnInitCallback extends InitCallback {
}
