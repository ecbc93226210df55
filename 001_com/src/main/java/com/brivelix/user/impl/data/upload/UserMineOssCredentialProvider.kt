/*
 * Wraps the token response as an OSS federation credential provider, passing its access key,
 * secret, security token and expiration to the SDK on each request.
 */
package com.brivelix.user.impl.data.upload

import com.alibaba.sdk.android.oss.common.auth.OSSFederationCredentialProvider
import com.alibaba.sdk.android.oss.common.auth.OSSFederationToken
import com.brivelix.user.impl.model.transmit.resp.UserMineOssTokenResp

class UserMineOssCredentialProvider(
    private val token: UserMineOssTokenResp
) : OSSFederationCredentialProvider() {

    override fun getFederationToken(): OSSFederationToken {
        return OSSFederationToken(
            token.accessKeyId,
            token.accessKeySecret,
            token.securityToken,
            token.expiration
        )
    }
}
