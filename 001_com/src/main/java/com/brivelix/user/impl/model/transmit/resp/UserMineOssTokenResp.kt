/*
 * Holds temporary storage credentials plus the bucket and endpoint, as Gson reads them from JSON;
 * every field is nullable, so a missing key leaves null.
 */
package com.brivelix.user.impl.model.transmit.resp

import com.google.gson.annotations.SerializedName

data class UserMineOssTokenResp(
    @SerializedName("accessKeyId")
    val accessKeyId: String?,
    @SerializedName("accessKeySecret")
    val accessKeySecret: String?,
    @SerializedName("securityToken")
    val securityToken: String?,
    @SerializedName("expiration")
    val expiration: String?,
    @SerializedName("bucket")
    val bucket: String?,
    @SerializedName("endpoint")
    val endpoint: String?
)
