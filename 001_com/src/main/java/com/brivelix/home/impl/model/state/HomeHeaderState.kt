/*
 * Groups the header's values as read-only properties: a nullable avatar URL, lists of banners,
 * HomeKingKong entries and feature floors, and one live display value. Changing one means building
 * a new instance, for example with copy().
 */
package com.brivelix.home.impl.model.state

import com.brivelix.home.impl.model.domain.HomeBanner
import com.brivelix.home.impl.model.domain.HomeFeatureFloor
import com.brivelix.home.impl.model.domain.HomeKingKong
import com.brivelix.home.impl.model.domain.HomeLiveDisplay

data class HomeHeaderState(
    val avatarUrl: String?,
    val banners: List<HomeBanner>,
    val liveDisplay: HomeLiveDisplay,
    val kingKongs: List<HomeKingKong>,
    val featureFloors: List<HomeFeatureFloor>,
)
