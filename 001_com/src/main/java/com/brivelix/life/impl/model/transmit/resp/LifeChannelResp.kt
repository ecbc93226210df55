/*
 * Holds one channel parsed by Gson; a missing tabs key leaves the nested LifeTabResp list null
 * rather than empty.
 */
package com.brivelix.life.impl.model.transmit.resp

import com.google.gson.annotations.SerializedName

data class LifeChannelResp(
    @SerializedName("id")
    val id: Long?,
    @SerializedName("name")
    val name: String?,
    @SerializedName("storeVisible")
    val storeVisible: Int?,
    @SerializedName("tabs")
    val tabs: List<LifeTabResp>?
)
