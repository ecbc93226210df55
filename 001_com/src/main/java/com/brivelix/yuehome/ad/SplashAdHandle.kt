package com.brivelix.yuehome.ad

/** A loaded splash ad that the splash screen keeps until it leaves, then destroys. */
interface SplashAdHandle {
    fun destroy()
}
