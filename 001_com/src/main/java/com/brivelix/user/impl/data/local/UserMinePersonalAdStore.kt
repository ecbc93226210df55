/*
 * Stores one personal-ad on/off flag in private SharedPreferences, reading it as enabled when it
 * was never set; writes go through apply, so the disk write happens asynchronously.
 */
package com.brivelix.user.impl.data.local

import android.content.Context
import android.content.SharedPreferences

internal object UserMinePersonalAdStore {

    private const val PREFERENCES_NAME = "user_personal_ad"
    private const val KEY_PERSONAL_AD_ENABLED = "sp_personal_ad"

    fun isPersonalAdEnabled(context: Context): Boolean {
        return preferences(context).getBoolean(KEY_PERSONAL_AD_ENABLED, true)
    }

    fun setPersonalAdEnabled(context: Context, enabled: Boolean) {
        preferences(context).edit()
            .putBoolean(KEY_PERSONAL_AD_ENABLED, enabled)
            .apply()
    }

    /**
     * Always goes through the application context, so a caller can pass any Context and get the
     * same preferences file.
     */
    private fun preferences(context: Context): SharedPreferences =
        context.applicationContext.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)
}
