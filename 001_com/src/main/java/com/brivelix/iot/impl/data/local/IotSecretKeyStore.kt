package com.brivelix.iot.impl.data.local

/**
 * 物联网 secretKey 内存缓存。
 *
 * secretKey 是签名密钥，只保存在内存中，不写入 SharedPreferences/Proto DataStore/本地缓存文件。
 */
object IotSecretKeyStore {

    /** secretKey 软过期时间：超过这段时间后视为缓存过期。 */
    private const val SOFT_EXPIRE_MILLIS = 60 * 60 * 1000L

    /**
     * Volatile so a key saved on one thread is seen by other threads without locking.
     */
    @Volatile
    private var secretKey: String? = null

    @Volatile
    private var fetchedAtMillis: Long = 0L

    /**
     * 获取仍然有效的内存 secretKey。过期或缺失时返回 null，不请求网络。
     */
    fun getIfFresh(): String? {
        // A blank key is treated the same as null.
        val key = secretKey?.takeIf { it.isNotBlank() } ?: return null
        return key.takeUnless { isSoftExpired() }
    }

    /**
     * 获取当前未被清空的 secretKey，允许软过期值。
     */
    fun peek(): String? {
        return secretKey?.takeIf { it.isNotBlank() }
    }

    /**
     * 保存 secretKey 到内存并重置获取时间，不落盘。
     */
    fun save(key: String) {
        secretKey = key
        fetchedAtMillis = System.currentTimeMillis()
    }

    /**
     * 清空内存中的 secretKey。
     */
    fun clear() {
        secretKey = null
        fetchedAtMillis = 0L
    }

    /**
     * 当前缓存是否已超过软过期时间。无 key 或已过期都会返回 true。
     */
    fun isSoftExpired(): Boolean {
        if (secretKey.isNullOrBlank()) return true
        // Strictly greater: a key exactly one hour old still counts as fresh.
        return System.currentTimeMillis() - fetchedAtMillis > SOFT_EXPIRE_MILLIS
    }
}
