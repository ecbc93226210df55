package com.galrodex.dodlib;

import android.app.Activity;

/** Restart manager of DodLib; the restart itself is DodLib.RestartApp. */
public class DodRestartMgr extends DodLibBaseMgr {
    @Override
    public boolean Create(Activity activity) {
        return true;
    }
}
