/*
 * Request body for the app config query; channel defaults to a private constant value.
 */
package com.brivelix.common.model.transmit.req

import com.google.gson.annotations.SerializedName

/** 应用通用服务配置查询请求。 */
class AppConfigReq(
    @SerializedName("channel")
    val channel: String = DEFAULT_CHANNEL
) {
    private companion object {
        const val DEFAULT_CHANNEL = "official"
    }
}
