/*
 * Wraps a UserMineProfileLocalDataSource as a suspend function that hands a UserMineProfileResp to
 * its saveProfile. The arity of 2 counts the profile plus the coroutine continuation shown in the
 * descriptor.
 */
package com.brivelix.user.impl.repository

import com.brivelix.user.impl.data.local.UserMineProfileLocalDataSource
import com.brivelix.user.impl.model.transmit.resp.UserMineProfileResp
import kotlin.jvm.internal.FunctionReferenceImpl

private class UserMineRemoteRepositorySaveProfileFunction(
    receiver: UserMineProfileLocalDataSource
) : FunctionReferenceImpl(
    2,
    receiver,
    UserMineProfileLocalDataSource::class.java,
    "saveProfile",
    "saveProfile(Lcom/brivelix/user/impl/model/transmit/resp/UserMineProfileResp;Lkotlin/coroutines/Continuation;)Ljava/lang/Object;",
    0
), suspend (UserMineProfileResp) -> Any? {

    /**
     * Declared to return Unit, so whatever saveProfile returns is not passed on to the caller.
     */
    override suspend fun invoke(resp: UserMineProfileResp) {
        (receiver as UserMineProfileLocalDataSource).saveProfile(resp)
    }
}
