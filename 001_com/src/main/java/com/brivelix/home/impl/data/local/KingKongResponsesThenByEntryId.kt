package com.brivelix.home.impl.data.local

import com.brivelix.home.impl.data.local.entity.HomeKingKongEntity

// Falls back to entryId ordering when this comparator sees two entities as equal.
internal fun Comparator<HomeKingKongEntity>.kingKongResponsesThenByEntryId(): Comparator<HomeKingKongEntity> =
    thenBy { it.entryId }
