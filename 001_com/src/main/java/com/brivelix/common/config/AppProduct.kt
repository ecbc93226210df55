/*
 * Reads the boolean resource anew through the given Context on every call; nothing is cached.
 */
package com.brivelix.common.config

import android.content.Context
import com.brivelix.common.R

/**
 * 根据 common 资源 common_neighborhood_ui 判断当前是否为小区版。
 */
object AppProduct {
    fun isNeighborhood(context: Context): Boolean {
        return context.resources.getBoolean(R.bool.common_neighborhood_ui)
    }
}
