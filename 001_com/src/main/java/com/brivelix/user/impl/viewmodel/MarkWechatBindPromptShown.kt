/*
 * Suspending wrapper that hands the user id to the prompt store's markShown, so callers must be
 * inside a coroutine.
 */
package com.brivelix.user.impl.viewmodel

import com.brivelix.user.impl.data.local.UserMineWechatBindPromptStore

/**
 * 将指定用户的微信绑定提示标记为已展示，写入本地存储。
 */
internal suspend fun markWechatBindPromptShown(centerUserId: Long) {
    UserMineWechatBindPromptStore.markShown(centerUserId)
}
