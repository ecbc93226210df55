// Stand-in for com.lantedex.common.interfaces.LoadListener of the UMT ad SDK core, missing from the first commit: the uadx pipeline's init callback.
package com.lantedex.common.interfaces;

public interface LoadListener extends InitCallback {
}
