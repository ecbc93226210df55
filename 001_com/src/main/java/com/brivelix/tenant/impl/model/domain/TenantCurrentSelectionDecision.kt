package com.brivelix.tenant.impl.model.domain

/**
 * Domain 层：当前登录态下的租户选中决策。
 */
internal data class TenantCurrentSelectionDecision(
    val current: TenantRecord?,
    val shouldPersistSelection: Boolean
)
