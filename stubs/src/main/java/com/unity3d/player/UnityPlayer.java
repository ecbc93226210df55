// Stand-in for the Unity player (com.unity3d.player.UnityPlayer of Unity's Android runtime), the host of the
// 002_galrodex plug-in. It holds what the plug-in reaches: the game's current activity and UnitySendMessage, which in the
// real player hands a message to a method of a GameObject in the game's scripts; here each message is recorded, in
// order, for the host (the example and tests) to read.
package com.unity3d.player;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer {
    /** The activity the game runs in; the host sets it when the activity is created. */
    public static Activity currentActivity;

    /** One message sent to the game. */
    public static final class Message {
        public final String gameObject;
        public final String method;
        public final String message;

        Message(String gameObject, String method, String message) {
            this.gameObject = gameObject;
            this.method = method;
            this.message = message;
        }

        @Override
        public String toString() {
            return gameObject + "." + method + "(" + message + ")";
        }
    }

    private static final List<Message> sMessages = new ArrayList<>();

    public static void UnitySendMessage(String gameObject, String method, String message) {
        synchronized (sMessages) {
            sMessages.add(new Message(gameObject, method, message));
        }
    }

    /** The messages sent so far, oldest first; clear() forgets them. */
    public static List<Message> messages() {
        synchronized (sMessages) {
            return new ArrayList<>(sMessages);
        }
    }

    public static void clear() {
        synchronized (sMessages) {
            sMessages.clear();
        }
    }
}
