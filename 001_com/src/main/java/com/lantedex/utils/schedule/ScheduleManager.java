// Stand-in for com.lantedex.utils.schedule.ScheduleManager of the UMT ad SDK core, missing from the first commit: the background executor of the uadx pipeline.
package com.lantedex.utils.schedule;

import android.os.Handler;
import android.os.Looper;

public class ScheduleManager {
    private static final ScheduleManager INSTANCE = new ScheduleManager();
    private final Handler main = new Handler(Looper.getMainLooper());

    public static ScheduleManager getInstance() {
        return INSTANCE;
    }

    public void execute(Runnable r) {
        TaskScheduler.getInstance().execute(r);
    }

    public void post(Runnable r) {
        main.post(r);
    }
}
