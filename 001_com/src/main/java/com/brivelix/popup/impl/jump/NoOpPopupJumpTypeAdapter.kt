/*
 * Implements the jump adapter by always returning null, so every popup jump signal is treated as
 * not convertible.
 */
package com.brivelix.popup.impl.jump

import com.brivelix.opsrouter.api.OpsRouteRequest

/**
 * 当前版本没有额外 typed 归一化时使用的 no-op 适配器。
 */
class NoOpPopupJumpTypeAdapter : PopupJumpTypeAdapter {
    override fun toOpsRouteRequest(
        popupJumpType: Int?,
        jumpTo: String?,
        jumpUrl: String?,
    ): OpsRouteRequest? = null
}
