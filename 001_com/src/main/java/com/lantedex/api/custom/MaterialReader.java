// Stand-in for com.lantedex.api.custom.MaterialReader of the UMT ad SDK core, missing from the first commit: reads an ad's original material as text.
package com.lantedex.api.custom;

import com.lantedex.api.nano.ADPC;

public interface MaterialReader<T> {
    String read(T material, ADPC adpc);
}
