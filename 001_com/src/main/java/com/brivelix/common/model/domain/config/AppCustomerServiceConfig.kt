/*
 * Customer service contact numbers and email, each optional and null by default.
 */
package com.brivelix.common.model.domain.config

data class AppCustomerServiceConfig(
    val email: String? = null,
    val telephone: String? = null,
    val complaintPhone: String? = null,
    val investmentPhone: String? = null
)
