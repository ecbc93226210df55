// Stand-in for com.lantedex.common.dao.material.MaterialData of the UMT ad SDK core, missing from the first commit: one reported material record.
package com.lantedex.common.dao.material;

import com.lantedex.utils.pb.google.MessageNano;

public class MaterialData extends MessageNano {
    public String id;
    public String url;
    public long createdTime;

    static MaterialData parseFrom(byte[] data) {
        return parse(data, MaterialData.class);
    }
}
