/*
 * Builds a comparator that orders feature floor entities by ascending entryNo.
 */
package com.brivelix.home.impl.data.local

import com.brivelix.home.impl.data.local.entity.HomeFeatureFloorEntity

internal fun featureFloorEntitiesByEntryNo(): Comparator<HomeFeatureFloorEntity> =
    compareBy { it.entryNo }
