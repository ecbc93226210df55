/*
 * Mirrors Activity callbacks for a part of the plug-in; with no default methods, implementers must
 * provide all twelve, although ActivityLifeCirleMgr forwards only onActivityResult and
 * onRequestPermissionsResult.
 */
package com.galrodex.platform;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

/** The game activity's callbacks that a part of the plug-in follows (see ActivityLifeCirleMgr). */
public interface IActivityLifeCircle {
    void attachBaseContext(Context newBase);

    void onRestart();

    void onStart();

    void onResume();

    void onPause();

    void onStop();

    void onNewIntent(Intent intent);

    void onDestroy();

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    void onConfigurationChanged(Configuration newConfig);

    void onSaveInstanceState(Bundle outState);

    void onActivityResult(int requestCode, int resultCode, Intent data);
}
