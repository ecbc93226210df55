/*
 * Stores a chosen font scale in private SharedPreferences and builds Contexts whose configuration
 * uses it. setFontScale saves the enum name, and currentFontScale maps that name back to an entry.
 * createScaledContext copies the context's configuration and overrides only fontScale, so contexts
 * created earlier keep their old scale.
 */
package com.brivelix.common.ui.font

import android.content.Context
import android.content.SharedPreferences
import android.content.res.Configuration

/**
 * 管理字体缩放档位，并据此创建缩放后的 Context。
 */
object CommonFontScaleManager {

    private const val PREFERENCES_NAME = "common_font_scale"
    private const val KEY_FONT_SCALE = "font_scale"

    fun currentFontScale(context: Context): FontScale {
        val preferences = preferences(context)
        val persistedName = preferences.getString(KEY_FONT_SCALE, null)
        // A missing key, or a stored name that matches no entry (for example after an entry is
        // renamed), falls back to NORMAL.
        return FontScale.entries.firstOrNull { it.name == persistedName } ?: FontScale.NORMAL
    }

    fun setFontScale(context: Context, scale: FontScale) {
        preferences(context)
            .edit()
            .putString(KEY_FONT_SCALE, scale.name)
            .apply()
    }

    fun createScaledContext(context: Context): Context {
        val configuration = Configuration(context.resources.configuration)
        configuration.fontScale = currentFontScale(context).scale
        return context.createConfigurationContext(configuration)
    }

    private fun preferences(context: Context): SharedPreferences {
        // Going through applicationContext means callers with any context read the same
        // preferences file.
        return context.applicationContext.getSharedPreferences(
            PREFERENCES_NAME,
            Context.MODE_PRIVATE,
        )
    }

    enum class FontScale(val scale: Float) {
        SMALL(0.85f),
        NORMAL(1.0f),
        LARGE(1.2f),
        EXTRA_LARGE(1.35f),
    }
}
