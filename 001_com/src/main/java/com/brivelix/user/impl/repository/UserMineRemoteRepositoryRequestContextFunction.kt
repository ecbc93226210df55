/*
 * Wraps a UserMineRemoteRepository as a zero-argument function whose invocation returns that
 * repository's current user-info request context, which may be null. The name and descriptor
 * strings given to FunctionReferenceImpl identify that target method.
 */
package com.brivelix.user.impl.repository

import com.brivelix.user.impl.manager.UserInfoManager
import kotlin.jvm.internal.FunctionReferenceImpl

private class UserMineRemoteRepositoryRequestContextFunction(
    receiver: UserMineRemoteRepository
) : FunctionReferenceImpl(
    0,
    receiver,
    UserMineRemoteRepository::class.java,
    "currentUserInfoRequestContext",
    "currentUserInfoRequestContext()Lcom/brivelix/user/impl/manager/UserInfoManager\$RequestContext;",
    0
), Function0<Any?> {

    override fun invoke(): UserInfoManager.RequestContext? {
        return (receiver as UserMineRemoteRepository).currentUserInfoRequestContext()
    }
}
