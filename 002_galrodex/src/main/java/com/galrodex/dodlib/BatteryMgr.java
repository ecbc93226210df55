package com.galrodex.dodlib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

/** Battery level from the system's sticky battery broadcast. */
public class BatteryMgr extends DodLibBaseMgr {
    private Context mContext;

    @Override
    public boolean Create(Activity activity) {
        mContext = activity.getApplicationContext();
        return true;
    }

    /** The charge in percent, or 0 when the system has not reported it. */
    public int GetBatteryLevel() {
        Intent battery = mContext.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (battery == null) {
            return 0;
        }
        int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        if (level < 0 || scale <= 0) {
            return 0;
        }
        return level * 100 / scale;
    }
}
