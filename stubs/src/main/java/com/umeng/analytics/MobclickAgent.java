// Stand-in for Umeng's analytics agent (an analytics service): an event is taken after UMConfigure.init and
// written to the log when logging is on; there is no Umeng server to send it to. Events before init are dropped.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;
import com.umeng.commonsdk.UMConfigure;
import java.util.Map;

public final class MobclickAgent {
    public enum PageMode { AUTO, MANUAL, LEGACY_AUTO, LEGACY_MANUAL }

    private static volatile PageMode pageMode = PageMode.AUTO;

    private MobclickAgent() {}

    public static void setPageCollectionMode(PageMode mode) { pageMode = mode; }

    public static void onEventObject(Context context, String eventId, Map<String, Object> params) {
        if (!UMConfigure.isInit()) {
            Log.w("UMLog", "event " + eventId + " dropped: UMConfigure.init not called");
            return;
        }
        if (UMConfigure.isLogEnabled()) Log.i("UMLog", "event " + eventId + " " + params + " pageMode=" + pageMode);
    }
}
