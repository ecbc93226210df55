/*
 * Marker annotation for classes, kept only in source, so nothing can read it at runtime.
 */
package com.brivelix.habitat.runtime.annotation

import kotlin.annotation.AnnotationRetention
import kotlin.annotation.AnnotationTarget
import kotlin.annotation.Retention
import kotlin.annotation.Target

@Retention(AnnotationRetention.SOURCE)
@Target(AnnotationTarget.CLASS)
annotation class HabitatDatabase
