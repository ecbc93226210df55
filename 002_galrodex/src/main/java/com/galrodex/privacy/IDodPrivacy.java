package com.galrodex.privacy;

import android.app.Activity;

/** A privacy dialog implementation. */
public interface IDodPrivacy {
    void Init(Activity activity, DodPrivacyCallback dodPrivacyCallback);
}
