// Stand-in for com.lantedex.utils.HashUtils of the UMT ad SDK core, missing from the first commit: the material id hash (MD5 of the URL, hex).
package com.lantedex.utils;

import java.nio.charset.StandardCharsets;

public class HashUtils {
    public static String hash(String value) {
        return com.lantedex.mapping.util.HashUtils.hash(value.getBytes(StandardCharsets.UTF_8));
    }
}
