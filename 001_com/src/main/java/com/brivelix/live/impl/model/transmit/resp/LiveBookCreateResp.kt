/*
 * Gson response holding an optional liveName and liveStartTime. Each stays null when its key is
 * missing from the JSON.
 */
package com.brivelix.live.impl.model.transmit.resp

import com.google.gson.annotations.SerializedName

data class LiveBookCreateResp(
    @SerializedName("liveName")
    val liveName: String?,
    @SerializedName("liveStartTime")
    val liveStartTime: Long?,

    )
