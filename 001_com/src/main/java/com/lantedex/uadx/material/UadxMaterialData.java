// Stand-in for com.lantedex.uadx.material.UadxMaterialData of the UMT ad SDK core, missing from the first commit: one material record of the uadx pipeline, with the rule ids it matched.
package com.lantedex.uadx.material;

import com.lantedex.utils.pb.google.MessageNano;

import java.util.ArrayList;
import java.util.List;

public class UadxMaterialData extends MessageNano {
    public String id;
    public long createdTime;
    public List<String> ruleIds = new ArrayList<>();

    static UadxMaterialData parseFrom(byte[] data) {
        return parse(data, UadxMaterialData.class);
    }
}
