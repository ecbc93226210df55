/*
 * Holds one product as Gson reads it from a home response. Every field is nullable, so a missing
 * JSON key stays null.
 */
package com.brivelix.home.impl.model.transmit.resp

import com.google.gson.annotations.SerializedName

/**
 * For example, sliderPicUrls of [" ", "b.png"] makes coverUrl return "b.png". A null or empty list
 * together with a blank picUrl makes it return null.
 */
data class HomeProductResp(
    @SerializedName("id")
    val id: Long?,

    @SerializedName("name")
    val name: String?,

    @SerializedName("keyword")
    val keyword: String?,

    @SerializedName("picUrl")
    val picUrl: String?,

    @SerializedName("sliderPicUrls")
    val sliderPicUrls: List<String>?,

    @SerializedName("price")
    val price: Int?,

    @SerializedName("marketPrice")
    val marketPrice: Int?,

    @SerializedName("salesCount")
    val salesCount: Int?,
) {
    // First non-blank slider picture, falling back to a non-blank picUrl.
    fun coverUrl(): String? = sliderPicUrls?.firstOrNull { it.isNotBlank() }
        ?: picUrl?.takeIf { it.isNotBlank() }
}
