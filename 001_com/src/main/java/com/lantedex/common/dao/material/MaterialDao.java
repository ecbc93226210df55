// Stand-in for com.lantedex.common.dao.material.MaterialDao of the UMT ad SDK core, missing from the first commit: the table of reported material records.
package com.lantedex.common.dao.material;

import android.content.Context;

import com.lantedex.common.dao.MaterialTable;

public class MaterialDao extends MaterialTable<MaterialData> {
    public MaterialDao(Context context) {
        super(context, "material");
    }

    @Override protected String idOf(MaterialData d) { return d.id; }
    @Override protected long createdOf(MaterialData d) { return d.createdTime; }
    @Override protected MaterialData parse(byte[] data) { return MaterialData.parseFrom(data); }
}
