/*
 * Describes one article item of a feed tab as parsed by Gson, with each property bound to its JSON
 * key through @SerializedName. Every property is nullable, so a key absent from the response reads
 * as null instead of failing the parse, and callers must check each value before use.
 */
package com.brivelix.home.impl.model.transmit.resp

import com.google.gson.JsonElement
import com.google.gson.annotations.SerializedName

/**
 * tenantVisible stays a raw JsonElement, so it can hold any JSON shape and the reader must
 * interpret it. Cover size arrives as two separate integers, coverWidth and coverHeight, either of
 * which may be null.
 */
data class FeedTabArticleResp(
    /**
     * ID
     */
    @SerializedName("id")
    val id: Long?,
    /**
     * 标题
     */
    @SerializedName("title")
    val title: String?,
    /**
     * 封面
     */
    @SerializedName("coverPic")
    val coverPic: String?,
    /**
     * 作者
     */
    @SerializedName("author")
    val author: String?,
    /**
     * 浏览量
     */
    @SerializedName("browseCount")
    val browseCount: Int?,
    /**
     * 创建时间
     */
    @SerializedName("createTime")
    val createTime: Long?,
    /**
     * 文章简介
     */
    @SerializedName("summary")
    val summary: String?,
    /**
     * 是否公开标签
     */
    @SerializedName("tenantVisibleType")
    val tenantVisibleType: Int?,
    /**
     * 公开租户ID
     */
    @SerializedName("tenantVisible")
    val tenantVisible: JsonElement?,
    /**
     * 内容类型
     */
    @SerializedName("contentTypeSecondary")
    val contentTypeSecondary: Int?,

    /**
     * 封面图高度
     */
    @SerializedName("coverHeight")
    val coverHeight: Int?,

    /**
     * 封面图宽度
     */
    @SerializedName("coverWidth")
    val coverWidth: Int?,

    /**
     *  类型
     */
    @SerializedName("type")
    val type: Int?,
    /**
     *  分类名称
     */
    @SerializedName("categoryName")
    val categoryName: String?,
    /**
     * 专辑id
     */
    @SerializedName("collectionId")
    val collectionId: Long?,
    /**
     * 专辑标题
     */
    @SerializedName("collectionTitle")
    val collectionTitle: String?
)
