/*
 * Builds a comparator that orders feature floor entities by ascending floorNo.
 */
package com.brivelix.home.impl.data.local

import com.brivelix.home.impl.data.local.entity.HomeFeatureFloorEntity

internal fun featureFloorResponsesByFloorNo(): Comparator<HomeFeatureFloorEntity> =
    compareBy { it.floorNo }
