/*
 * Wraps a list of items of type T with a total count, both nullable.
 */
package com.brivelix.user.impl.model.transmit.resp

import com.google.gson.annotations.SerializedName

data class UserMinePagerResp<T>(
    @SerializedName("total")
    val total: Int?,
    @SerializedName("list")
    val list: List<T>?
)
