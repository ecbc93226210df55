/*
 * Holds everything the home screen shows as one immutable value whose defaults describe an empty
 * screen: the default city and search hint, no banners or floors, a hidden live display, and a
 * single default tab selected. Since every property is a val, a change yields a new instance. The
 * selected tab id comes from the selected key, and the companion exposes the private defaults
 * publicly.
 */
package com.brivelix.home.impl.model.state

import com.brivelix.home.impl.model.domain.HomeBanner
import com.brivelix.home.impl.model.domain.HomeFeatureFloor
import com.brivelix.home.impl.model.domain.HomeKingKong
import com.brivelix.home.impl.model.domain.HomeLiveDisplay
import com.brivelix.home.impl.model.domain.HomeLiveDisplayState
import com.brivelix.home.impl.model.domain.HomeTab
import com.brivelix.home.impl.model.domain.HomeTabKey

/**
 * These private values feed both the constructor defaults and the companion constants, so the two
 * cannot drift apart.
 */
private const val HOME_UI_STATE_TAB_ID = 1L
private const val HOME_UI_STATE_CITY_NAME = "深圳市"
private const val HOME_UI_STATE_SEARCH_HINT = "搜索你感兴趣的内容"

data class HomeUiState(
    val cityName: String = HOME_UI_STATE_CITY_NAME,
    val searchHint: String = HOME_UI_STATE_SEARCH_HINT,
    val avatarUrl: String? = null,
    val banners: List<HomeBanner> = emptyList(),
    val liveDisplay: HomeLiveDisplay = HomeLiveDisplay(HomeLiveDisplayState.HIDDEN),
    val kingKongs: List<HomeKingKong> = emptyList(),
    val featureFloors: List<HomeFeatureFloor> = emptyList(),
    val tabs: List<HomeTab> = listOf(HomeTab.default()),
    val selectedTabKey: HomeTabKey = HomeTabKey.DEFAULT,
    val isRefreshing: Boolean = false,
    val hasRenderedHomeShell: Boolean = false,
    val blockingError: HomeBlockingError? = null,
    val sectionErrors: List<HomeSectionError> = emptyList(),
) {
    /**
     * Read from selectedTabKey on every access and not a constructor parameter, so it takes no
     * part in equals or copy.
     */
    val selectedTabId: Long
        get() = selectedTabKey.id

    companion object {
        const val DEFAULT_TAB_ID = HOME_UI_STATE_TAB_ID
        const val DEFAULT_CITY_NAME = HOME_UI_STATE_CITY_NAME
        const val DEFAULT_SEARCH_HINT = HOME_UI_STATE_SEARCH_HINT
    }
}
