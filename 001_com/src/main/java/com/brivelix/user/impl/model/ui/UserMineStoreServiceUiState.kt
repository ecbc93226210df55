/*
 * Visibility flags for the store service section and for each of its entries, all hidden by
 * default.
 */
package com.brivelix.user.impl.model.ui

internal data class UserMineStoreServiceUiState(
    val visible: Boolean = false,
    val storeManagerVisible: Boolean = false,
    val productSupplementVisible: Boolean = false,
    val branchManagerVisible: Boolean = false,
    val bossManagerVisible: Boolean = false,
    val supervisorManagerVisible: Boolean = false
)
