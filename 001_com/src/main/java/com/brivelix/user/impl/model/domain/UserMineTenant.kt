/*
 * Value type for one tenant with its store details, manager, logo and selection flags.
 */
package com.brivelix.user.impl.model.domain

data class UserMineTenant(
    val tenantId: String,
    val tenantName: String,
    val logoUrl: String?,
    val storeInfo: String,
    val address: String,
    val managerName: String,
    val selected: Boolean,
    val newest: Boolean,
    val tenantType: Int? = null,
    val tenantCompanyName: String? = null,
    val managerAvatarUrl: String? = null
)
