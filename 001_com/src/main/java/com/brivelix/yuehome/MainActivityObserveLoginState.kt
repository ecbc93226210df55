/*
 * Feeds each login state into handleLoginStateChanged, and returns silently if auth or its state
 * flow is missing.
 */
package com.brivelix.yuehome

internal suspend fun MainActivity.observeLoginState() {
    val authCapability = authCapability() ?: return
    val loginState = authCapability.loginState() ?: return
    loginState.collect { state -> handleLoginStateChanged(state) }
}
