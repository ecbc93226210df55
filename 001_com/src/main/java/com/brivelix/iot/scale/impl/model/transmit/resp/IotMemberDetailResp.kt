package com.brivelix.iot.scale.impl.model.transmit.resp

import com.google.gson.annotations.SerializedName

/**
 * Iot 模块 - 健康档案（成员）详情响应；gender 1 男 2 女，birthday 为 yyyy-MM-dd。
 */
data class IotMemberDetailResp(
    @SerializedName("id") val id: Long? = null,
    @SerializedName("memberId") val memberId: Long? = null,
    @SerializedName("gender") val gender: Int? = null,
    @SerializedName("birthday") val birthday: String? = null,
    @SerializedName("heightCm") val heightCm: Double? = null,
    @SerializedName("weightKg") val weightKg: Double? = null,
)
