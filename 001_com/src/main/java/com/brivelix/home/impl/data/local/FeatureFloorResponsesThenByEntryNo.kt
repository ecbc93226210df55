package com.brivelix.home.impl.data.local

import com.brivelix.home.impl.data.local.entity.HomeFeatureFloorEntity

// Falls back to entryNo ordering when this comparator sees two entities as equal.
internal fun Comparator<HomeFeatureFloorEntity>.featureFloorResponsesThenByEntryNo(): Comparator<HomeFeatureFloorEntity> =
    thenBy { it.entryNo }
