/*
 * Collects the states of a center mobile-binding request into a shared Ref.ObjectRef holding a
 * OneClickBindCenterResult, which the caller reads once collection ends. Loading leaves the
 * previous value. Any Success becomes Succeeded whatever its data, and an Error is logged and
 * turned into Failed.
 */
package com.brivelix.auth.impl.login

import com.brivelix.architecture.business.model.ArchitectureBusiness
import com.brivelix.auth.impl.model.transmit.resp.CenterAuthTokenResp
import com.brivelix.common.model.business.BusinessMetadata
import com.brivelix.quill.Quill
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.FlowCollector

internal class WechatMobileBindingCollector(
    private val bindResult: Ref.ObjectRef<AuthLoginManager.OneClickBindCenterResult>,
) : FlowCollector<ArchitectureBusiness<CenterAuthTokenResp, BusinessMetadata>> {

    override suspend fun emit(value: ArchitectureBusiness<CenterAuthTokenResp, BusinessMetadata>) {
        bindResult.element = when (value) {
            ArchitectureBusiness.Loading -> bindResult.element
            is ArchitectureBusiness.Success -> AuthLoginManager.OneClickBindCenterResult.Succeeded
            is ArchitectureBusiness.Error -> {
                // Metadata may be null, so the code and message can both be null in the log and in
                // the Failed result.
                Quill.warn<AuthLoginManager>(value.exception) {
                    "Center one-click mobile binding failed. code=${value.metadata?.code}, message=${value.metadata?.message}"
                }
                AuthLoginManager.OneClickBindCenterResult.Failed(
                    value.metadata?.code,
                    value.metadata?.message,
                )
            }
        }
    }
}
