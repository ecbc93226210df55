/*
 * Its constant's name is the bind type string that resolveAdSource matches.
 */
package com.brivelix.yuehome.ad.tobid

enum class TobidAdBindType {
    THIRD_AD_PLACEMENT
}
