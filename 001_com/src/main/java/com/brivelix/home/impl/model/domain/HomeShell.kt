package com.brivelix.home.impl.model.domain

/**
 * Holds required banners and tabs, while kingKongs and featureFloors default to empty lists.
 */
data class HomeShell(
    val banners: List<HomeBanner>,
    val kingKongs: List<HomeKingKong> = emptyList(),
    val featureFloors: List<HomeFeatureFloor> = emptyList(),
    val tabs: List<HomeTab>
)
