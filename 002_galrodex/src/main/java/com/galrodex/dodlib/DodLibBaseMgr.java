package com.galrodex.dodlib;

import android.app.Activity;

/** A manager that DodLib creates with the game activity and destroys with it. */
public abstract class DodLibBaseMgr {
    /** Sets the manager up; false stops DodLib's start. */
    public abstract boolean Create(Activity activity);

    public void Destroy() {
    }
}
