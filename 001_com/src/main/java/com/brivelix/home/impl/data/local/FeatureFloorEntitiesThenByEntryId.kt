package com.brivelix.home.impl.data.local

import com.brivelix.home.impl.data.local.entity.HomeFeatureFloorEntity

// Falls back to entryId ordering when this comparator sees two entities as equal.
internal fun Comparator<HomeFeatureFloorEntity>.featureFloorEntitiesThenByEntryId(): Comparator<HomeFeatureFloorEntity> =
    thenBy { it.entryId }
