// Stand-in for com.lantedex.common.dao.common.CommonData of the UMT ad SDK core, missing from the first commit: a stored key and value.
package com.lantedex.common.dao.common;

public class CommonData {
    public final String key;
    public final String value;

    public CommonData(String key, String value) {
        this.key = key;
        this.value = value;
    }
}
