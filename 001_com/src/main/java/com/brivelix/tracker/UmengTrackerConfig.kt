/*
 * Settings for the Umeng channel: only app key and channel are required, every other field has a
 * default, including process rules and page-collection mode.
 */
package com.brivelix.tracker

data class UmengTrackerConfig(
    val appKey: String,
    val channel: String,
    val enabled: Boolean = true,
    val debug: Boolean = false,
    val processName: String? = null,
    val allowBackgroundProcessInit: Boolean = false,
    val pageCollectionMode: UmengPageCollectionMode = UmengPageCollectionMode.AUTO,
    val maxAttributeCount: Int = DEFAULT_MAX_ATTRIBUTE_COUNT,
    val maxKeyLength: Int = DEFAULT_MAX_KEY_LENGTH,
    val maxValueLength: Int = DEFAULT_MAX_VALUE_LENGTH,
) {
    /**
     * Compile-time constants behind the default limits: 100 attributes, key length 128, value
     * length 256.
     */
    companion object {
        const val DEFAULT_MAX_ATTRIBUTE_COUNT = 100
        const val DEFAULT_MAX_KEY_LENGTH = 128
        const val DEFAULT_MAX_VALUE_LENGTH = 256
    }
}
