// Stand-in for com.lantedex.api.bean.StringBuilderUtils of the UMT ad SDK core, missing from the first commit: a string builder for log lines.
package com.lantedex.api.bean;

public class StringBuilderUtils {
    public static StringBuilder builder(String start) {
        return new StringBuilder(start);
    }
}
