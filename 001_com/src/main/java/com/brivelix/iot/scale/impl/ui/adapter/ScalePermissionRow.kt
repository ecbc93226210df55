/*
 * Holds the display data for one permission row, including its optional click action.
 */
package com.brivelix.iot.scale.impl.ui.adapter

data class ScalePermissionRow(
    val title: String,
    val subtitle: String,
    val iconBgRes: Int,
    val iconRes: Int,
    val ready: Boolean,
    val showAction: Boolean,
    val onAction: (() -> Unit)? = null
)
