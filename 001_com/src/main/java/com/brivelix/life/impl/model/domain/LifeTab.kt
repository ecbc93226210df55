/*
 * Tab record whose type marks it as featured or custom.
 */
package com.brivelix.life.impl.model.domain

data class LifeTab(
    val id: Long,
    val name: String,
    val type: LifeTabType
)
