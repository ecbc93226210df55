/*
 * Shows the wechat bind prompt dialog for the center user id of its effect when called as a
 * function.
 */
package com.brivelix.user.impl.ui.fragment

import com.brivelix.user.impl.model.ui.UserMineEffect

internal class WechatBindPromptAction(
    private val fragment: UserMineFragment,
    private val effect: UserMineEffect
) : () -> Unit {

    override fun invoke() {
        fragment.showWechatBindPromptDialog((effect as UserMineEffect.ShowWechatBindPrompt).centerUserId)
    }
}
