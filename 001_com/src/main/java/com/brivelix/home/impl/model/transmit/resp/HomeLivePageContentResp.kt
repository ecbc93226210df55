/*
 * Describes one entry of a home live page response, parsed by Gson, where contentType tells what
 * the entry points to and every field may be null.
 */
package com.brivelix.home.impl.model.transmit.resp

import com.google.gson.annotations.SerializedName

data class HomeLivePageContentResp(
    @SerializedName("id")
    val id: Long?,
    @SerializedName("displayType")// 展示类型
    val displayType: Int?,
    @SerializedName("contentType")// 跳转类型，3：直播
    val contentType: Int?,
    @SerializedName("contentId")// 内容id
    val contentId: String?,
    @SerializedName("contentName")// 内容名字
    val contentName: String?,
    @SerializedName("contentPicUrl")// 内容图片链接
    val contentPicUrl: String?,
    @SerializedName("contentLiveStatus")// 直播状态
    val contentLiveStatus: Int?,
    @SerializedName("contentLiveTenantId")// 直播用户编号
    val contentLiveTenantId: Long?,
) {
    companion object {
        /**
         * The contentType value that marks a live entry; as a const it is inlined wherever it is
         * compared.
         */
        const val CONTENT_TYPE_LIVE = 3
    }
}
