/*
 * Turns a raw live banner response into the popup summary, dropping any banner that lacks an id, a
 * non-blank link or a cover picture.
 */
package com.brivelix.popup.impl.live.model

import com.brivelix.popup.api.model.LivePopupSummary
import com.brivelix.popup.impl.model.transmit.resp.LiveBannerResp

fun LiveBannerResp.toLivePopupSummary(): LivePopupSummary? {
    val bannerId = id ?: return null
    // The trimmed link fills both livePath and rawUrl, and a link that is empty after trimming
    // drops the banner.
    val destination = url?.trim()?.takeIf { it.isNotEmpty() } ?: return null
    val coverUrl = resolveCoverUrl() ?: return null
    return LivePopupSummary(
        bannerId = bannerId,
        title = title?.trim()?.takeIf { it.isNotEmpty() },
        coverUrl = coverUrl,
        livePath = destination,
        rawUrl = destination,
    )
}

// Prefers the dedicated popup picture and falls back to the regular banner picture.
private fun LiveBannerResp.resolveCoverUrl(): String? =
    appPopUpPic?.trim()?.takeIf { it.isNotEmpty() }
        ?: picUrl?.trim()?.takeIf { it.isNotEmpty() }
