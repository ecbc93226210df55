/*
 * Single-method callback that receives the matched OpsRouteTarget through onMatched.
 */
package com.brivelix.opsrouter.api

interface OpsRouteListener {
    fun onMatched(target: OpsRouteTarget)
}
