package com.brivelix.life.impl.model.transmit.resp

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * 类目DisplayPage/
 */

@Keep
data class LifeDisplayPageResp(
    @SerializedName("id") val id: Long?,
    @SerializedName("contentType") val contentType: Int?,
    //通过 {contentType} 和 {contentId} 作为唯一标识，资源id或章节id
    @SerializedName("contentId") val contentId: String?,
    @SerializedName("contentName") val contentName: String?,
    //资源的原始作者/创作者
    @SerializedName("contentAuthor") val contentAuthor: String?,
    //封面图
    @SerializedName("contentPicUrl") val contentPicUrl: String?,
    @SerializedName("contentPicUrlHeader") val contentPicUrlHeader: String?,
    //合集视频总数量
    @SerializedName("contentVideoCount") val contentVideoCount: Long?,
    //播放数
    @SerializedName("contentPlays") val contentPlays: Long?,
    //内容二级类型
    @SerializedName("contentTypeSecondary") val contentTypeSecondary: Int?,
    //商品兑换对象类型
    @SerializedName("courseExchangeType") val courseExchangeType: Int?,
    //商品兑换对象的数量
    @SerializedName("courseExchangeValue") val courseExchangeValue: Int?,
    //分类名称
    @SerializedName("categoryName") val categoryName: String?,
    //合集id
    @SerializedName("collectionId") val collectionId: Long?,
    @SerializedName("contentIdV2") val contentIdV2: Long?,
    //封面宽
    @SerializedName("coverWidth") val coverWidth:Int?,
    //封面高
    @SerializedName("coverHeight") val coverHeight:Int?,

    )
