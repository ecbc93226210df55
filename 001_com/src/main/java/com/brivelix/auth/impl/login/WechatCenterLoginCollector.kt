/*
 * Maps each state emitted by a center-login flow to an AuthLoginManager.WechatCenterLoginResult
 * and writes it into a shared Ref.ObjectRef, which the caller reads after collection ends. Every
 * emission except Loading overwrites the ref, so the last Success or Error seen decides the
 * result.
 */
package com.brivelix.auth.impl.login

import com.brivelix.architecture.business.model.ArchitectureBusiness
import com.brivelix.auth.impl.model.domain.AuthWechatCenterLoginResult
import com.brivelix.common.model.business.BusinessMetadata
import com.brivelix.quill.Quill
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.FlowCollector

internal class WechatCenterLoginCollector(
    private val loginResult: Ref.ObjectRef<AuthLoginManager.WechatCenterLoginResult>,
) : FlowCollector<ArchitectureBusiness<out AuthWechatCenterLoginResult, BusinessMetadata>> {

    override suspend fun emit(value: ArchitectureBusiness<out AuthWechatCenterLoginResult, BusinessMetadata>) {
        loginResult.element = when (value) {
            // Loading keeps whatever the ref already held, so a later Loading does not erase an
            // earlier outcome.
            ArchitectureBusiness.Loading -> loginResult.element
            is ArchitectureBusiness.Success -> when (val data = value.data) {
                is AuthWechatCenterLoginResult.LoggedIn ->
                    AuthLoginManager.WechatCenterLoginResult.LoggedIn

                is AuthWechatCenterLoginResult.NeedBindMobile ->
                    AuthLoginManager.WechatCenterLoginResult.NeedBindMobile(data.wechatCode)

                // A Success with no data is still a failure, built from the metadata code and
                // message, both null when metadata is absent.
                null -> {
                    val metadata = value.metadata
                    AuthLoginManager.WechatCenterLoginResult.Failed(metadata?.code, metadata?.message)
                }
            }

            is ArchitectureBusiness.Error -> {
                // The exception is logged here because the Failed result keeps only the code and
                // message.
                Quill.warn<AuthLoginManager>(value.exception) {
                    "Center login with Wechat code failed. code=${value.metadata?.code}, message=${value.metadata?.message}"
                }
                AuthLoginManager.WechatCenterLoginResult.Failed(
                    value.metadata?.code,
                    value.metadata?.message,
                )
            }
        }
    }
}
