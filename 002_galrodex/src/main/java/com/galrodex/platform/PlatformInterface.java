package com.galrodex.platform;

import android.os.Bundle;

import com.galrodex.utilities.DodBaseContext;

/** Helpers shared by the plug-in's parts: meta-data values and messages to the game's platform object. */
public class PlatformInterface {
    /** The GameObject that receives the plug-in's own messages (e.g. saveToGallerySuccess). */
    public static final String GAME_OBJECT = "DodPlatform";

    /** The meta-data value as text ("" when missing). */
    public static String readMetaString(Bundle bundle, String key) {
        if (bundle == null || !bundle.containsKey(key)) {
            return "";
        }
        Object value = bundle.get(key);
        return value == null ? "" : String.valueOf(value);
    }

    /** Sends method(msg) to GAME_OBJECT; a null msg is sent as "". */
    public static void sendU3dMessage(String method, String msg) {
        DodBaseContext.UnitySendMessage(GAME_OBJECT, method, msg == null ? "" : msg);
    }
}
