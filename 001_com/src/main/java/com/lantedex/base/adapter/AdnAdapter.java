// Stand-in for com.lantedex.base.adapter.AdnAdapter of the UMT ad SDK core, missing from the first commit: an adapter class the factory builds by name.
package com.lantedex.base.adapter;

public interface AdnAdapter extends AdnLoadAdapter {
}
