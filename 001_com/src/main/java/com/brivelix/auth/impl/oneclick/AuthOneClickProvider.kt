/*
 * Declares the contract for a login provider that checks whether it can run, starts login or
 * mobile binding from an Activity, and dismisses its authorization UI.
 */
package com.brivelix.auth.impl.oneclick

import android.app.Activity
import android.content.Context
import com.brivelix.auth.impl.model.oneclick.AuthOneClickAvailability
import com.brivelix.auth.impl.model.oneclick.AuthOneClickBindResult
import com.brivelix.auth.impl.model.oneclick.AuthOneClickLoginResult

internal interface AuthOneClickProvider {
    suspend fun checkAvailability(
        context: Context,
        privacyAccepted: Boolean,
    ): AuthOneClickAvailability

    fun canStartLoginImmediately(context: Context): Boolean

    /**
     * Results arrive through onResult with an Activity that may be null, and onUseWechatLogin gets
     * an Activity to switch to the other login path.
     */
    fun startLogin(
        activity: Activity,
        onUseWechatLogin: (Activity) -> Unit,
        onResult: (AuthOneClickLoginResult, Activity?) -> Unit,
    ): Boolean

    fun startBindMobile(
        activity: Activity,
        privacyAccepted: Boolean,
        onResult: (AuthOneClickBindResult) -> Unit,
    ): Boolean
    suspend fun dismissAuthorization(): Boolean
}
