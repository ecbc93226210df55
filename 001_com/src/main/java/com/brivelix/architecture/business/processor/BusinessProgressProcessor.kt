package com.brivelix.architecture.business.processor

/** 业务开始/结束回调，用于维护进行中的任务数。每次 start 对应一次 completion。 */
interface BusinessProgressProcessor {
    fun onBusinessStart()

    fun onBusinessCompletion()
}
