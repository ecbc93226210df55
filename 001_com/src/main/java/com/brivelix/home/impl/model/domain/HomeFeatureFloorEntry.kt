/*
 * Describes one feature floor entry with floor and entry numbers, title and subtitle, icon and
 * background images, link or jump data, and token source.
 */
package com.brivelix.home.impl.model.domain

import com.brivelix.opsrouter.api.TokenSourceHint

data class HomeFeatureFloorEntry(
    val id: Long,
    val floorNo: Int,
    val entryNo: Int,
    val title: String,
    val subtitle: String?,
    val iconUrl: String,
    val backgroundUrl: String?,
    val targetUrl: String?,
    val jumpType: Int?,
    val jumpTarget: String?,
    /** Token family the entry belongs to; defaults to CENTER. */
    val tokenSource: TokenSourceHint = TokenSourceHint.CENTER,
)
