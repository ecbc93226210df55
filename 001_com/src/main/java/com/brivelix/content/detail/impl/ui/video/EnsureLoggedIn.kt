/*
 * Starts login on the given activity when a capability exists; null does nothing.
 */
package com.brivelix.content.detail.impl.ui.video

import com.brivelix.auth.api.capability.AuthCapability

internal suspend fun ensureLoggedIn(activity: VideoPlayActivity, authCapability: AuthCapability?) {
    authCapability?.startLogin(activity)
}
