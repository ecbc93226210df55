/*
 * Tells how long to hold a success result so loading shows at least 1.5 s.
 */
package com.brivelix.iot.scale.impl.advice

/**
 * 小悦评估加载门闸规则。
 *
 * 结果请求返回后必须覆盖最小展示时长。
 */
object XiaoyueLoadingPolicy {
    const val MIN_SUCCESS_LOADING_MILLIS: Long = 1_500L

    fun remainingSuccessDelayMillis(
        loadingStartedAtMillis: Long,
        nowMillis: Long,
    ): Long {
        val elapsed = (nowMillis - loadingStartedAtMillis).coerceAtLeast(0L)
        // E.g. start 1000, now 1600: 900 left; a backwards clock counts as 0 elapsed.
        return (MIN_SUCCESS_LOADING_MILLIS - elapsed).coerceAtLeast(0L)
    }
}
