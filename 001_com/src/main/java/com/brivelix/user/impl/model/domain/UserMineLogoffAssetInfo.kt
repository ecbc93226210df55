package com.brivelix.user.impl.model.domain

/**
 * 注销账号页资产与订单聚合展示。
 */
data class UserMineLogoffAssetInfo(
    /** 积分总数。 */
    val pointsTotal: Int,
    /** 未使用福利券张数。 */
    val welfareCouponTotal: Int,
    /** 未完成订单总数。 */
    val unfinishedOrderTotal: Int,
    /** 有未完成订单的租户名称列表。 */
    val unfinishedOrderTenantNames: List<String>,
    /** 最早注销日期时间（毫秒）。 */
    val earliestDeactivateTime: Long,
    /** 最近一次完成订单时间（毫秒）。 */
    val lastFinishedOrderTime: Long,
    /** 注销倒计时天数。 */
    val coolDownDays: Int
)
