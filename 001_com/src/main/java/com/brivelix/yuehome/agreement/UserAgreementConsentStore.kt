/*
 * Persists whether the user agreed as one boolean in its own local-store space, and reads give
 * false until something is written.
 */
package com.brivelix.yuehome.agreement

import com.brivelix.common.storage.LocalStore
import com.brivelix.common.storage.LocalStoreSpace

internal object UserAgreementConsentStore {
    private const val SPACE_NAME = "app.agreement"
    private const val KEY_AGREED = "agreed"

    suspend fun hasAgreed(): Boolean = getStore().readBoolean(KEY_AGREED, false)

    suspend fun setAgreed(agreed: Boolean) {
        getStore().writeBoolean(KEY_AGREED, agreed)
    }

    private fun getStore(): LocalStoreSpace = LocalStore.space(SPACE_NAME)
}
