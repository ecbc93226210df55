/*
 * Holds one immutable icon entry with optional navigation fields. tokenSource defaults to
 * TokenSourceHint.CENTER when not given.
 */
package com.brivelix.home.impl.model.domain

import com.brivelix.opsrouter.api.TokenSourceHint

data class HomeKingKong(
    val id: Long,
    val title: String,
    val iconUrl: String,
    val targetUrl: String?,
    val jumpType: Int?,
    val jumpTarget: String?,
    val tokenSource: TokenSourceHint = TokenSourceHint.CENTER
)
