// Stand-in for com.lantedex.utils.CommonUtils of the UMT ad SDK core, missing from the first commit: value helpers for the channel values.
package com.lantedex.utils;

public class CommonUtils {
    /** The "dc" value: the given text, trimmed. */
    public static Object toDc(String value) {
        return value == null ? null : value.trim();
    }
}
