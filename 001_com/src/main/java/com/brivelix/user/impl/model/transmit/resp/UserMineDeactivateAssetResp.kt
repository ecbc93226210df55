/*
 * Carries the asset figures decoded by Gson for an account deactivation check: remaining points
 * and welfare coupons, unfinished orders, tenant data and timing values.
 */
package com.brivelix.user.impl.model.transmit.resp

import com.google.gson.annotations.SerializedName

/**
 * Every property defaults to null, so the class can be built with no arguments; the two time
 * fields are Long, while the totals and coolDownDays are Int, and no unit is set here.
 */
data class UserMineDeactivateAssetResp(
    @SerializedName("earliestDeactivateTime")
    val earliestDeactivateTime: Long? = null,
    @SerializedName("lastFinishedOrderTime")
    val lastFinishedOrderTime: Long? = null,
    @SerializedName("leavePointsTotal")
    val leavePointsTotal: Int? = null,
    @SerializedName("leaveWelfareCouponTotal")
    val leaveWelfareCouponTotal: Int? = null,
    @SerializedName("tenantId")
    val tenantId: Int? = null,
    @SerializedName("tenantName")
    val tenantName: String? = null,
    @SerializedName("unfinishedOrderTotal")
    val unfinishedOrderTotal: Int? = null,
    @SerializedName("coolDownDays")
    val coolDownDays: Int? = null,
)
