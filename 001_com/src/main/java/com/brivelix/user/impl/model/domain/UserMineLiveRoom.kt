package com.brivelix.user.impl.model.domain

/**
 * 我的直播间卡片数据。
 */
data class UserMineLiveRoom(
    /** 是否绑定直播间。 */
    val bound: Boolean,
    /** 直播间名称。 */
    val name: String,
    /** 直播间 logo URL（可空）。 */
    val logoUrl: String?,
    /** 用户 userId（可空）。 */
    val userId: Long?,
    /** 门店信息。 */
    val storeInfo: String,
    /** 门店 ID（可空）。 */
    val storeId: String?,
    /** 门店地址。 */
    val address: String,
    /** 客服电话文案。 */
    val customerServicePhone: String,
    /** 门店客服电话原文。 */
    val storeCustomerServicePhone: String,
    /** UID 展示。 */
    val uidText: String,
    /** 角色信息。 */
    val roleText: String,
    /** 超级会员信息。 */
    val memberText: String,
    /** 可用优惠券数。 */
    val couponText: String,
    /** 积分。 */
    val integralText: String
)
