package com.brivelix.auth.impl.login

import android.app.Activity
import android.content.Context

/**
 * Shorthand that passes this context to AuthLoginManager.resolveLoginActivity.
 */
internal suspend fun Context.resolveLoginActivity(): Activity? =
    AuthLoginManager.resolveLoginActivity(this)
