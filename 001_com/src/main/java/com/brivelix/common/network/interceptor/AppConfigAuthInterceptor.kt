/*
 * An OkHttp Interceptor type that adds no members of its own.
 */
package com.brivelix.common.network.interceptor

import okhttp3.Interceptor

interface AppConfigAuthInterceptor : Interceptor
