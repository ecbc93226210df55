/*
 * Exposes HomeTabKey.from as an extension, compiled into a class named HomeTabKeyKt.
 */
@file:JvmName("HomeTabKeyKt")

package com.brivelix.home.impl.model.domain

fun HomeTab.toHomeTabKey(): HomeTabKey {
    return HomeTabKey.from(this)
}
