package com.brivelix.iot.scale.impl.model.transmit.req

import com.google.gson.annotations.SerializedName

/**
 * Iot 模块 - 成员信息保存请求
 */
data class IotMemberSaveReq(
    @SerializedName("gender") val gender: Int,
    @SerializedName("birthday") val birthday: String,
    @SerializedName("heightCm") val heightCm: Double,
    @SerializedName("weightKg") val weightKg: Double? = null
)
