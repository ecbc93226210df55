package com.galrodex.platform;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.galrodex.utils.DodLog;
import com.unity3d.player.UnityPlayer;

/** The game's settings: the application's manifest meta-data. */
public class PlatformConfig {

    /** The application meta-data of the game's current activity; an empty bundle when there is none. */
    public static Bundle GetMetaData() {
        Activity activity = UnityPlayer.currentActivity;
        try {
            ApplicationInfo info = activity.getPackageManager()
                    .getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                return info.metaData;
            }
        } catch (Exception e) {
            DodLog.e(DodLog.TAG, "GetMetaData failed: " + e);
        }
        return new Bundle();
    }
}
