/*
 * Lists the three home sections that a `HomeSectionError` can name.
 */
package com.brivelix.home.impl.model.state

enum class HomeSection {
    BANNER,
    TAB,
    FEED,
}
