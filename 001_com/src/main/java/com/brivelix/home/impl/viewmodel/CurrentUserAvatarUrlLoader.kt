/*
 * Wraps loadCurrentUserAvatarUrl as a singleton suspend function object returning a nullable URL.
 */
package com.brivelix.home.impl.viewmodel

internal object CurrentUserAvatarUrlLoader : suspend () -> String? {
    override suspend fun invoke(): String? = loadCurrentUserAvatarUrl()
}
