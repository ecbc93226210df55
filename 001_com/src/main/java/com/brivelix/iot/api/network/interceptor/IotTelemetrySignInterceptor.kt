/*
 * Marker type that lets an OkHttp interceptor be supplied as the telemetry signer.
 */
package com.brivelix.iot.api.network.interceptor

import okhttp3.Interceptor

interface IotTelemetrySignInterceptor : Interceptor
