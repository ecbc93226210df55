/*
 * Groups a numbered home feature floor's optional title, background and entries.
 */
package com.brivelix.home.impl.model.domain

data class HomeFeatureFloor(
    val floorNo: Int,
    val title: String?,
    val backgroundUrl: String?,
    val entries: List<HomeFeatureFloorEntry>
)
