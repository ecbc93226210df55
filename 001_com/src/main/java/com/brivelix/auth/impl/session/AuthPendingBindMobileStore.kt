/*
 * Keeps WeChat authorization codes in process memory under random session IDs, so a later
 * bind-mobile step can look them up by ID. save stamps each entry with a deadline ten minutes
 * ahead on the elapsed-realtime clock, get hides and drops entries past that deadline, and remove
 * discards an entry explicitly.
 */
package com.brivelix.auth.impl.session

import android.os.SystemClock
import com.brivelix.auth.impl.model.domain.AuthPendingBindMobileContext
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

/**
 * 进程级待绑定手机号微信授权快照仓库。
 * 在内存中暂存微信授权码，并为其生成内存会话 ID，快照在有效期后失效。
 *
 * 该仓库只服务当前进程生命周期，不负责落盘；应用重启后快照会随之丢失。
 */
internal object AuthPendingBindMobileStore {

    /**
     * 10 × 60 × 1000 = 600000 ms; elapsedRealtime is monotonic, so changing the wall clock does
     * not shorten or extend this window.
     */
    private const val WECHAT_SNAPSHOT_TTL_MILLIS = 10 * 60 * 1000L
    private val pendingContexts = ConcurrentHashMap<String, AuthPendingBindMobileContext>()

    /**
     * 保存待绑定手机号的微信授权快照。
     *
     * @param wechatCode 微信授权码，保存前会去除首尾空白。
     * @return 新生成的内存会话 ID。
     * @throws IllegalArgumentException 当授权码为空白字符串时抛出。
     */
    fun save(wechatCode: String): String {
        val normalizedWechatCode = wechatCode.trim()
        require(normalizedWechatCode.isNotBlank()) {
            "Wechat authorization code must not be blank."
        }
        // A fresh UUID per call means saving the same code twice yields two independent sessions.
        val pendingBindSessionId = UUID.randomUUID().toString()
        pendingContexts[pendingBindSessionId] = AuthPendingBindMobileContext(
            wechatCode = normalizedWechatCode,
            expiresAtElapsedRealtimeMillis = SystemClock.elapsedRealtime() + WECHAT_SNAPSHOT_TTL_MILLIS,
        )
        return pendingBindSessionId
    }

    /**
     * 读取指定内存会话保存的待绑定手机号上下文。
     *
     * @param sessionId [save] 返回的内存会话 ID。
     * @return 返回仍然有效的待绑定上下文；当会话不存在或已过期时返回 `null`。
     */
    fun get(sessionId: String): AuthPendingBindMobileContext? {
        val context = pendingContexts[sessionId] ?: return null
        if (context.isExpired(SystemClock.elapsedRealtime())) {
            // Expired entries leave the map only here, on read, and the two-argument remove drops
            // the entry only if it is still this same context.
            pendingContexts.remove(sessionId, context)
            return null
        }
        return context
    }

    /**
     * 删除指定内存会话对应的待绑定手机号快照。
     *
     * @param sessionId 需要消费或丢弃的内存会话 ID。
     */
    fun remove(sessionId: String) {
        pendingContexts.remove(sessionId)
    }
}
