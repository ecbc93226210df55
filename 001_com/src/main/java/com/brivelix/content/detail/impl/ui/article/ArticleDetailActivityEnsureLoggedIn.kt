/*
 * Starts the login flow from this activity when an auth capability is given; a null capability
 * does nothing.
 */
package com.brivelix.content.detail.impl.ui.article

import com.brivelix.auth.api.capability.AuthCapability

internal suspend fun ArticleDetailActivity.ensureLoggedIn(authCapability: AuthCapability?) {
    authCapability?.startLogin(this)
}
