/*
 * Keeps a per-user count of how many times the WeChat bind prompt has been shown, in a local store
 * space under the key "shown_count_<userId>". shouldShow reads that count and allows the prompt
 * below 5. markShown raises it by one and stops at 5, so after five markShown calls shouldShow
 * returns false.
 */
package com.brivelix.user.impl.data.local

import com.brivelix.common.storage.LocalStore
import com.brivelix.common.storage.LocalStoreSpace

/**
 * 微信绑定弹窗展示次数本地记录。
 *
 * 每个用户最多展示 5 次；已绑定微信或没有用户 ID 时不展示。
 */
internal object UserMineWechatBindPromptStore {
    private const val LOCAL_STORE_SPACE_WECHAT_BIND_PROMPT = "user.wechat-bind-prompt"
    private const val MAX_PROMPT_COUNT = 5
    private const val KEY_PROMPT_COUNT_PREFIX = "shown_count_"

    suspend fun shouldShow(
        centerUserId: Long?,
        wechatBound: Boolean,
    ): Boolean {
        val safeCenterUserId = centerUserId ?: return false
        if (wechatBound) return false

        return shownCount(safeCenterUserId) < MAX_PROMPT_COUNT
    }

    suspend fun markShown(centerUserId: Long) {
        val count = shownCount(centerUserId)
        // At the cap nothing is written, so this method never stores a value above 5; for example,
        // a stored 4 becomes 5, and later calls leave it at 5.
        if (count >= MAX_PROMPT_COUNT) return

        store().writeInt(key = countKey(centerUserId), value = count + 1)
    }

    private suspend fun shownCount(centerUserId: Long): Int {
        return store().readInt(key = countKey(centerUserId), defaultValue = 0)
    }

    private fun store(): LocalStoreSpace = LocalStore.space(LOCAL_STORE_SPACE_WECHAT_BIND_PROMPT)

    private fun countKey(centerUserId: Long): String = "$KEY_PROMPT_COUNT_PREFIX$centerUserId"
}
