/*
 * Loads the dod_native library when DodLib creates this manager; a link failure is logged together
 * with the data directory and returned as false, which stops DodLib's start.
 */
package com.galrodex.dodlib;

import android.app.Activity;

import com.galrodex.utils.DodLog;

/** Loads the game's dod_native library. */
public class DodNative extends DodLibBaseMgr {
    private final String mDataDir;

    public DodNative(String dataDir) {
        mDataDir = dataDir;
    }

    @Override
    public boolean Create(Activity activity) {
        try {
            System.loadLibrary("dod_native");
            return true;
        } catch (UnsatisfiedLinkError e) {
            DodLog.e(DodLog.TAG, "load dod_native failed (dataDir " + mDataDir + "): " + e.getMessage());
            return false;
        }
    }
}
