/*
 * Builds a picker request from web JSON and returns null for unrecognised chooseMode or mode
 * values. Missing keys default to chooseMode 0, mode 1, isGif false, maxSelectNum 9, crop false
 * and compress true. The numeric chooseMode becomes a SelectMimeType value, and maxSelectNum is
 * clamped to 1..9.
 */
package com.brivelix.web.media

import com.luck.picture.lib.config.SelectMimeType
import org.json.JSONObject
import kotlin.ranges.coerceIn

/**
 * chooseMode holds the SelectMimeType value, not the raw web code.
 */
data class WebSelectMediaRequest(
    val chooseMode: Int,
    val mode: Int,
    val isGif: Boolean,
    val maxSelectNum: Int,
    val crop: Boolean,
    val compress: Boolean
) {

    companion object {
        private const val CHOOSE_MODE_ALL = 0
        private const val CHOOSE_MODE_IMAGE = 1
        private const val CHOOSE_MODE_VIDEO = 2
        private const val DEFAULT_MAX_SELECT_NUM = 9
        private const val MIN_SELECT_NUM = 1
        private const val MAX_SELECT_NUM = 9

        fun fromJson(jsonObject: JSONObject): WebSelectMediaRequest? {
            // optInt falls back to the default when the key is absent or its value is not numeric.
            val chooseMode = when (jsonObject.optInt(KEY_CHOOSE_MODE, CHOOSE_MODE_ALL)) {
                CHOOSE_MODE_ALL -> SelectMimeType.ofAll()
                CHOOSE_MODE_IMAGE -> SelectMimeType.ofImage()
                CHOOSE_MODE_VIDEO -> SelectMimeType.ofVideo()
                else -> return null
            }
            // Maps the web-side mode value to the picker's selection mode
            val selectMode = when (jsonObject.optInt(KEY_MODE, 1)) {
                // Web values 0 and 2 both map to 2, so the picker receives the same mode for
                // either.
                0 -> 2
                1 -> 1
                2 -> 2
                else -> return null
            }
            // Examples: 0 becomes 1, 20 becomes 9, and an absent key gives 9.
            val maxSelectNum = jsonObject.optInt(KEY_MAX_SELECT_NUM, DEFAULT_MAX_SELECT_NUM)
                .coerceIn(MIN_SELECT_NUM, MAX_SELECT_NUM)

            return WebSelectMediaRequest(
                chooseMode = chooseMode,
                mode = selectMode,
                isGif = jsonObject.optBoolean(KEY_IS_GIFT, false),
                maxSelectNum = maxSelectNum,
                crop = jsonObject.optBoolean(KEY_CROP, false),
                compress = jsonObject.optBoolean(KEY_COMPRESS, true)
            )
        }

        private const val KEY_CHOOSE_MODE = "chooseMode"
        private const val KEY_MODE = "mode"
        /**
         * isGif is read from this "isGift" key.
         */
        private const val KEY_IS_GIFT = "isGift"
        private const val KEY_MAX_SELECT_NUM = "maxSelectNum"
        private const val KEY_CROP = "crop"
        private const val KEY_COMPRESS = "compress"
    }
}
