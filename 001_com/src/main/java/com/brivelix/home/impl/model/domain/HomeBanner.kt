/*
 * Holds one home banner's image, title, link or jump data, and source.
 */
package com.brivelix.home.impl.model.domain

data class HomeBanner(
    val id: Long,
    val title: String,
    val imageUrl: String,
    val targetUrl: String?,
    val jumpType: Int?,
    val jumpTarget: String?,
    val source: HomeBannerSource
)
