package com.brivelix.life.api

/**
 * `life` 模块对外提供的页面路由常量。
 */
object LifeRoutes {

    // 搜索页路由。
    const val SEARCH = "/life/search"

}
