// Stand-in for com.lantedex.network.kuaishou.util.KsDataConverter (an adapter part of the UMT ad SDK), missing from the first commit: converts Kuaishou ids and creatives for the core.
package com.lantedex.network.kuaishou.util;

import com.kwad.sdk.api.model.KSAdInfoData;
import com.lantedex.api.bean.ReportMaterialInfo;
import com.lantedex.api.bean.ReportMaterialWrapper;

import java.util.ArrayList;
import java.util.List;

public class KsDataConverter {
    /** A Kuaishou position id is numeric; anything else is 0. */
    public static long toSlotPosId(String slotId) {
        try {
            return Long.parseLong(slotId.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    public static long toKsPosId(String slotId) {
        return toSlotPosId(slotId);
    }

    public static ReportMaterialWrapper toMaterial(KSAdInfoData data) {
        List<ReportMaterialInfo> infos = new ArrayList<>();
        if (data == null) return new ReportMaterialWrapper(infos);
        infos.add(new ReportMaterialInfo(data.getImageUrl(), 1));
        ReportMaterialWrapper wrapper = new ReportMaterialWrapper(infos);
        wrapper.title = data.getTitle();
        return wrapper;
    }
}
