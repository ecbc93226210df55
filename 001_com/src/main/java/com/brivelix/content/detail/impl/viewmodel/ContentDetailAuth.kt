/*
 * Reports login state, treating a missing auth capability or any thrown exception as logged out.
 */
package com.brivelix.content.detail.impl.viewmodel

import com.brivelix.aster.runtime.Aster
import com.brivelix.auth.api.capability.AuthCapability

internal fun isCenterUserLoggedIn(): Boolean {
    return runCatching {
        Aster.resolve(AuthCapability::class.java)?.isLoggedIn() == true
    }.getOrDefault(false)
}
