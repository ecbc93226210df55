/*
 * Keeps one health-advice guide URL in a named local store space, where a blank value on read or
 * write counts as no URL.
 */
package com.brivelix.iot.scale.impl.data.local

import com.brivelix.common.storage.LocalStore
import com.brivelix.common.storage.LocalStoreSpace

internal object ScaleHealthAdviceGuideLocalStore {
    private const val SPACE_NAME = "iot.scale.health-advice"
    private const val KEY_GUIDE_URL = "guide_url"

    private val store: LocalStoreSpace
        get() = LocalStore.space(SPACE_NAME)

    suspend fun readGuideUrl(): String? {
        return store.readString(KEY_GUIDE_URL)?.takeIf(String::isNotBlank)
    }

    suspend fun saveGuideUrl(url: String?) {
        // Blank input is written as null, so the key holds either a non-blank URL or nothing.
        val cacheUrl = url?.takeIf(String::isNotBlank)
        store.writeString(KEY_GUIDE_URL, cacheUrl)
    }
}
