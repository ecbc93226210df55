package com.galrodex.share;

import android.app.Activity;
import android.content.Intent;

/** A share backend; results go to the game object given to Init. */
public interface IDodShare {
    void Init(Activity context, String gameObjectName);

    void ShowShare(String data);

    void OnActivityResult(int requestCode, int resultCode, Intent data);
}
