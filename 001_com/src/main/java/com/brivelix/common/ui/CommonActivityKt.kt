/*
 * Scrim color that CommonActivity passes as the dark scrim for light bar styles.
 */
package com.brivelix.common.ui

internal const val SYSTEM_BAR_DARK_SCRIM = 0x801B1B1B.toInt()
