/*
 * Starts login through the auth capability, and does nothing when the capability is null.
 */
package com.brivelix.content.detail.impl.ui.course

import com.brivelix.auth.api.capability.AuthCapability

private suspend fun CourseDetailActivity.ensureLoggedIn(authCapability: AuthCapability?) {
    authCapability?.startLogin(this)
}
