package com.brivelix.home.impl.model.domain

/**
 * 主页 shell 及其缓存键。
 */
data class HomeShellObservation(
    val cacheKey: String,
    val shell: HomeShell
)
