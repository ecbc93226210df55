package com.galrodex.utilities;

import com.galrodex.utils.DodLog;
import com.unity3d.player.UnityPlayer;

/** The plug-in's way to the game: messages go to a method of a GameObject through the Unity player. */
public class DodBaseContext {

    public static void UnitySendMessage(String gameObject, String method, String msg) {
        DodLog.i(DodLog.TAG, "UnitySendMessage " + gameObject + "." + method + " " + msg);
        UnityPlayer.UnitySendMessage(gameObject, method, msg);
    }
}
