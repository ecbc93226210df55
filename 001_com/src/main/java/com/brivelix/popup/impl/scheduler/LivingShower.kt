package com.brivelix.popup.impl.scheduler

/**
 * Living 弹窗控制器抽象。
 *
 * 调度层仅依赖该接口，不直接持有 Living 容器。
 */
interface LivingShower {

    /**
     * 占用 Living 容器。
     */
    fun show()

    /**
     * 紧急打断请求。
     */
    fun preempt()
}
