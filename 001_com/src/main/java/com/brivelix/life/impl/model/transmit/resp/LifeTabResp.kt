/*
 * Gson-mapped tab record whose fields are all nullable, so absent JSON keys leave nulls.
 */
package com.brivelix.life.impl.model.transmit.resp

import com.google.gson.annotations.SerializedName

data class LifeTabResp(
    @SerializedName("id") val id: Long?,
    @SerializedName("name") val name: String?,
    @SerializedName("tabType") val tabType: Int?
)
