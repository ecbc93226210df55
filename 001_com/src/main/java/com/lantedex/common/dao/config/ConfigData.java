// Stand-in for com.lantedex.common.dao.config.ConfigData of the UMT ad SDK core, missing from the first commit: the stored SDK config.
package com.lantedex.common.dao.config;

import com.lantedex.utils.pb.google.MessageNano;

import java.util.HashMap;
import java.util.Map;

public class ConfigData extends MessageNano {
    public final Map<String, String> values = new HashMap<>();

    static ConfigData parseFrom(byte[] data) {
        return parse(data, ConfigData.class);
    }
}
