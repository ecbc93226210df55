// Stand-in for com.lantedex.uadx.material.UadxMaterialDao of the UMT ad SDK core, missing from the first commit: the table of uadx material records.
package com.lantedex.uadx.material;

import android.content.Context;

import com.lantedex.common.dao.MaterialTable;

public class UadxMaterialDao extends MaterialTable<UadxMaterialData> {
    public UadxMaterialDao(Context context) {
        super(context, "uadx_material");
    }

    @Override protected String idOf(UadxMaterialData d) { return d.id; }
    @Override protected long createdOf(UadxMaterialData d) { return d.createdTime; }
    @Override protected UadxMaterialData parse(byte[] data) { return UadxMaterialData.parseFrom(data); }
}
