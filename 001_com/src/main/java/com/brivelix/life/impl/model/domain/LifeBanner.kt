/*
 * Immutable banner record: display title and image, plus optional jump fields.
 */
package com.brivelix.life.impl.model.domain

data class LifeBanner(
    val id: Long,
    val title: String,
    val imageUrl: String,
    val targetUrl: String?,
    val jumpType: Int?,
    val jumpTarget: String?
)
