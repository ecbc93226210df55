/*
 * Pairs a scanned tenant QR code with the current tenant's name, and derives each confirmation
 * value from the code on every read.
 */
package com.brivelix.user.impl.model.domain

internal data class UserMineScannedTenantConfirm(
    val qrCode: UserMineTenantQrCode,
    val currentTenantName: String?
) {
    val targetTenantName: String
        get() = qrCode.displayTenantName

    /**
     * A blank company name becomes null.
     */
    val targetTenantCompanyName: String?
        get() = qrCode.tenantCompanyName?.takeIf { it.isNotBlank() }

    /**
     * Any type value other than 1 gives false.
     */
    val mainRegion: Boolean
        get() = qrCode.tenantType == TENANT_MAIN_REGION_TYPE

    private companion object {
        private const val TENANT_MAIN_REGION_TYPE = 1
    }
}
