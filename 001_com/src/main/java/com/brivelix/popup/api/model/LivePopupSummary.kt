package com.brivelix.popup.api.model

/**
 * Minimal live entrance data.
 *
 * @property bannerId Backend banner id.
 * @property title Optional short text for the entrance.
 * @property coverUrl Entrance thumbnail URL.
 * @property livePath Target path of the live page.
 * @property rawUrl Original URL when present.
 */
data class LivePopupSummary(
    val bannerId: Long,
    val title: String?,
    val coverUrl: String,
    val livePath: String,
    val rawUrl: String? = null,
)
