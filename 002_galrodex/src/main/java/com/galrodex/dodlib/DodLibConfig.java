package com.galrodex.dodlib;

import android.os.Bundle;

import com.galrodex.platform.PlatformConfig;

/** The game's DodLib settings: application meta-data, read by Init. Missing values are false or 0. */
public class DodLibConfig {
    private static Bundle sMetaData = new Bundle();

    public static boolean Init() {
        sMetaData = PlatformConfig.GetMetaData();
        return true;
    }

    /** Meta-data DodNative: the game ships the dod_native library. */
    public static boolean IsHaveDodNative() {
        return sMetaData.getBoolean("DodNative", false);
    }

    /** Meta-data DodHotIl2cpp: the game loads IL2CPP patches (DodWitch). */
    public static boolean HaveHotIl2cpp() {
        return sMetaData.getBoolean("DodHotIl2cpp", false);
    }

    /** Meta-data DodLbs: the game uses location services. */
    public static boolean IsHaveLbs() {
        return sMetaData.getBoolean("DodLbs", false);
    }

    /** Meta-data DodDots: the game ships Unity DOTS' burst library. */
    public static boolean HaveDots() {
        return sMetaData.getBoolean("DodDots", false);
    }

    /** Meta-data DodSDKVersion: the build is the SDK version of the game. */
    public static boolean IsSDKVersion() {
        return sMetaData.getBoolean("DodSDKVersion", false);
    }

    public static int GetPackageID() {
        return number("DodPackageID");
    }

    public static int GetPackageadID() {
        return number("DodPackageADID");
    }

    public static int GetChannelId() {
        return number("DodChannelID");
    }

    private static int number(String key) {
        Object value = sMetaData.get(key);
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        try {
            return value == null ? 0 : Integer.parseInt(value.toString().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
