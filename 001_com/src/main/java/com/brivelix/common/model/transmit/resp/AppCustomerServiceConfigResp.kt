/*
 * Holds the customer service contact numbers and email nested in the app config response, and maps
 * them one-to-one into the domain AppCustomerServiceConfig.
 */
package com.brivelix.common.model.transmit.resp

import com.brivelix.common.model.domain.config.AppCustomerServiceConfig
import com.google.gson.annotations.SerializedName

/**
 * app查询接口返回的客服信息。
 */
data class AppCustomerServiceConfigResp(
    /** 客服邮箱 */
    @SerializedName("email")
    val email: String? = null,

    /** 客服电话 */
    @SerializedName("telephone")
    val telephone: String? = null,

    /** 投诉电话 */
    @SerializedName("complaintPhone")
    val complaintPhone: String? = null,

    /** 投资热线 */
    @SerializedName("investmentPhone")
    val investmentPhone: String? = null
) {
    /**
     * Copies all four fields as received, with no trimming or blank filtering unlike shareLink in
     * the parent mapping, so null and empty strings reach the domain object unchanged.
     */
    fun toAppCustomerServiceConfig(): AppCustomerServiceConfig = AppCustomerServiceConfig(
        email = email,
        telephone = telephone,
        complaintPhone = complaintPhone,
        investmentPhone = investmentPhone
    )
}
