/*
 * Request body for one page of live booking records, carrying page number, page size and an
 * integer status.
 */
package com.brivelix.user.impl.model.transmit.req

import com.google.gson.annotations.SerializedName

internal data class UserMineLiveBookPageReq(
    @SerializedName("pageNo")
    val pageNo: Int,
    @SerializedName("pageSize")
    val pageSize: Int,
    @SerializedName("status")
    val status: Int,
)
