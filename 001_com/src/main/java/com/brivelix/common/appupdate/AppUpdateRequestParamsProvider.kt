/*
 * Single-method interface for getting the current request parameters, so a lambda can implement
 * it.
 */
package com.brivelix.common.appupdate

fun interface AppUpdateRequestParamsProvider {
    fun currentParams(): AppUpdateRequestParams
}
