/*
 * Wraps loadCurrentUserInfo as a singleton suspend function object that yields the current
 * UserInfoBean or null.
 */
package com.brivelix.home.impl.viewmodel

import com.brivelix.user.api.model.UserInfoBean

internal object CurrentUserInfoLoader : suspend () -> UserInfoBean? {
    override suspend fun invoke(): UserInfoBean? = loadCurrentUserInfo()
}
