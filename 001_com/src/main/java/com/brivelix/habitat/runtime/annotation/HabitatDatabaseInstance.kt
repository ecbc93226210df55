/*
 * Source-only marker for properties and functions; the compiler discards it, so reflection never
 * sees it.
 */
package com.brivelix.habitat.runtime.annotation

import kotlin.annotation.AnnotationRetention
import kotlin.annotation.AnnotationTarget
import kotlin.annotation.Retention
import kotlin.annotation.Target

@Retention(AnnotationRetention.SOURCE)
@Target(
    AnnotationTarget.PROPERTY,
    AnnotationTarget.FUNCTION
)
annotation class HabitatDatabaseInstance
