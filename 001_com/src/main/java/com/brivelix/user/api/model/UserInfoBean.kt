package com.brivelix.user.api.model

/**
 * Only points and welfareCount are non-null; brivelixUnionId defaults to null, so callers may omit
 * it.
 */
data class UserInfoBean(
    val id: Long?,
    val avatarUrl: String?,
    val nickname: String?,

    val mobile: String?,             //手机号

    val points: Int ,               //积分数

    val welfareCount: Int,           //福利期数数量
    val userType: Int?,              //用户会员信息
    val storeId: Long?,              //门店ID

    val registerTime: String?,       //注册时间
    val createTime: String?,         //创建时间
    val memberDisplayName: String?,   //会员标识

    val brivelixUnionId: String? = null
)
