/*
 * Builds a comparator that orders king kong entities by ascending sortIndex.
 */
package com.brivelix.home.impl.data.local

import com.brivelix.home.impl.data.local.entity.HomeKingKongEntity

internal fun kingKongResponsesBySortIndex(): Comparator<HomeKingKongEntity> =
    compareBy { it.sortIndex }
