// Stand-in for com.lantedex.mapping.util.HashUtils of the UMT ad SDK core, missing from the first commit: MD5 of bytes as hex.
package com.lantedex.mapping.util;

import java.security.MessageDigest;

public class HashUtils {
    public static String hash(byte[] bytes) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
