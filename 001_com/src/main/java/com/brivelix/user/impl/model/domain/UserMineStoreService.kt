/*
 * Six visibility flags for the store service section and its manager-related entries, compared
 * field by field.
 */
package com.brivelix.user.impl.model.domain

data class UserMineStoreService(
    val visible: Boolean,
    val storeManagerVisible: Boolean,
    val productSupplementVisible: Boolean,
    val branchManagerVisible: Boolean,
    val bossManagerVisible: Boolean,
    val supervisorManagerVisible: Boolean
)
