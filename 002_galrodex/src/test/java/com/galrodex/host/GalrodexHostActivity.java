package com.galrodex.host;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.galrodex.platform.ActivityLifeCirleMgr;
import com.unity3d.player.UnityPlayer;

import org.robolectric.Shadows;

/**
 * The game's activity, as a Unity game that loads the plug-in has it: it becomes UnityPlayer.currentActivity and hands
 * its results on to the plug-in's ActivityLifeCirleMgr. The static helpers are the host's hands: tap a view of a
 * dialog by id name, let the main thread run, wait for a message to the game.
 */
public class GalrodexHostActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new FrameLayout(this)); // the Unity player's view
        UnityPlayer.currentActivity = this;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ActivityLifeCirleMgr.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        ActivityLifeCirleMgr.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public static <T extends View> T view(Dialog dialog, String idName) {
        int id = dialog.getContext().getResources().getIdentifier(idName, "id", "com.galrodex");
        return dialog.getWindow().findViewById(id);
    }

    public static void tap(Dialog dialog, String idName) {
        view(dialog, idName).performClick();
        idle();
    }

    public static void idle() {
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /** The first message sent to gameObject.method, waiting up to 5 s for background work; null if none came. */
    public static UnityPlayer.Message awaitMessage(String gameObject, String method) throws InterruptedException {
        for (int i = 0; i < 250; i++) {
            idle();
            for (UnityPlayer.Message m : UnityPlayer.messages()) {
                if (m.gameObject.equals(gameObject) && m.method.equals(method)) {
                    return m;
                }
            }
            Thread.sleep(20);
        }
        return null;
    }
}
