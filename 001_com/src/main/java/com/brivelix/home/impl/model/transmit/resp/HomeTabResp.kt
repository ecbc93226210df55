/*
 * Holds one home tab as Gson reads it, with every field nullable.
 */
package com.brivelix.home.impl.model.transmit.resp

import com.google.gson.annotations.SerializedName

/**
 * id and tabId, and also name and tabName, are mapped from separate JSON keys.
 */
data class HomeTabResp(
    @SerializedName("id")
    val id: Long?,

    @SerializedName("tabId")
    val tabId: Long?,

    @SerializedName("name")
    val name: String?,

    @SerializedName("tabName")
    val tabName: String?,

    @SerializedName("tabType")
    val tabType: Int?,

    @SerializedName("contentCount")
    val contentCount: Long?,
)
