// Stand-in for the "AM" network's ToBid adapter helpers, com.obtara.sdk.adapter.tobid.AMToBidGlobal (missing from the first commit).
package com.obtara.sdk.adapter.tobid;

import com.obtara.sdk.client.AMError;
import com.velrilio.sdk.base.WMAdapterError;

public class AMToBidGlobal {
    public static WMAdapterError makeAdapterError(AMError error) {
        return error == null ? new WMAdapterError(-1, "unknown") : new WMAdapterError(error.getCode(), error.getMessage());
    }
}
