package com.galrodex.platform;

import android.content.Intent;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The parts of the plug-in that follow the game activity. The game's activity hands its results on here, and each
 * registered part gets them in the order it was added.
 */
public class ActivityLifeCirleMgr {
    private static ActivityLifeCirleMgr _instance;
    private final List<IActivityLifeCircle> mLifeCircles = new CopyOnWriteArrayList<>();

    public static ActivityLifeCirleMgr getInstance() {
        if (_instance == null) {
            _instance = new ActivityLifeCirleMgr();
        }
        return _instance;
    }

    /** Adds a part once; adding it again changes nothing. */
    public void AddLifeCircle(IActivityLifeCircle lifeCircle) {
        if (lifeCircle != null && !mLifeCircles.contains(lifeCircle)) {
            mLifeCircles.add(lifeCircle);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (IActivityLifeCircle lifeCircle : mLifeCircles) {
            lifeCircle.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        for (IActivityLifeCircle lifeCircle : mLifeCircles) {
            lifeCircle.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
