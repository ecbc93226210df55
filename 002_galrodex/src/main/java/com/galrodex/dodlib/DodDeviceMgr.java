package com.galrodex.dodlib;

import android.app.Activity;

/** Device manager of DodLib, for the game's data directory. */
public class DodDeviceMgr extends DodLibBaseMgr {
    private final String mDataDir;

    public DodDeviceMgr(String dataDir) {
        mDataDir = dataDir;
    }

    @Override
    public boolean Create(Activity activity) {
        return true;
    }
}
