/*
 * Holds route path constants, declared const so they are compile-time values usable in
 * annotations.
 */
package com.brivelix.home.api

object HomeRoutes {
    /** 首页路由。 */
    const val HOME: String = "/app/main"
}
