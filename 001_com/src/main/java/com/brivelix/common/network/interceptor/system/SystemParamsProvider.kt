/*
 * Single-method supplier of SystemParams that can be written as a Kotlin lambda.
 */
package com.brivelix.common.network.interceptor.system

fun interface SystemParamsProvider {
    fun currentSystemParams(): SystemParams
}
