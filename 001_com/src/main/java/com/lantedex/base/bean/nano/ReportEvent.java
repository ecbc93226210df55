// Stand-in for com.lantedex.base.bean.nano.ReportEvent of the UMT ad SDK core, missing from the first commit: one tracking report (name and fields) the SDK sends.
package com.lantedex.base.bean.nano;

import com.lantedex.utils.pb.google.MessageNano;

import java.util.LinkedHashMap;
import java.util.Map;

public class ReportEvent extends MessageNano {
    public final String name;
    public final Map<String, String> fields = new LinkedHashMap<>();

    public ReportEvent(String name, Object... keyValues) {
        this.name = name;
        for (int i = 0; i + 1 < keyValues.length; i += 2) fields.put(String.valueOf(keyValues[i]), String.valueOf(keyValues[i + 1]));
    }

    @Override
    public String toString() {
        return name + fields;
    }
}
