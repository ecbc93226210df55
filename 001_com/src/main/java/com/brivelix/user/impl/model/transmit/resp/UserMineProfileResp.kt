package com.brivelix.user.impl.model.transmit.resp

import com.google.gson.annotations.SerializedName

/**
 * Gson fills this from JSON keys, so brivelixUnionId still reads "brivelixUnionid". Not every
 * parameter has a default, so Gson builds it without a constructor: the "= null" defaults never
 * run, and any missing key, even for a non-null type, stays null.
 */
data class UserMineProfileResp(
     @SerializedName("id") val id: Long?,
     @SerializedName("avatar") val avatar: String?,
     @SerializedName("nickname") val nickname: String?,
     @SerializedName("mobile") val mobile: String?,//手机号
     @SerializedName("brivelixUnionid") val brivelixUnionId: String?,
     @SerializedName("points") val points: Int?,//积分余额
     @SerializedName("point") val point: Int?,
     @SerializedName("welfares") val welfares: Int?,//福利券余额
     @SerializedName("userType") val userType: Int?,//用户类型：1-系统，2-企业主，3-运营主管，4-门店店长，5-用户
     @SerializedName("storeId") val storeId: Long?,//门店ID
     @SerializedName("customerServicePhone") val customerServicePhone: String?,//门店管家电话
     @SerializedName("bossId") val bossId: Long?,//企业主ID
     @SerializedName("companyId") val companyId: Long?,//公司ID
     @SerializedName("supervisorId") val supervisorId: Long?,//运营主管ID
     @SerializedName("registerTime") val registerTime: String?,//注册时间
     @SerializedName("createTime") val createTime: String?,//加入百穗大家庭时间
     @SerializedName("memberDisplayName") val memberDisplayName: String?,//客服昵称
     @SerializedName("storeAddress") val storeAddress: String? = null,//门店地址
     @SerializedName("storeManagerAvatar") val storeManagerAvatar: String? = null,//门店经理头像
     @SerializedName("storeManagerNickname") val storeManagerNickname: String? = null,//门店店长昵称
     @SerializedName("tenantUserInfo") val tenantUserInfo: String? = null,//客服向上查找门店信息，都为空lable情况
)
