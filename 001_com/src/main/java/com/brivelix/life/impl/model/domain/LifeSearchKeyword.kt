/*
 * Search suggestion pairing a title with the keyword value it carries.
 */
package com.brivelix.life.impl.model.domain

data class LifeSearchKeyword(
    val title: String,
    val keyword: String
)
