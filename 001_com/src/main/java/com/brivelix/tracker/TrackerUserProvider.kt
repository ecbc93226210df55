/*
 * Fun interface, so a lambda such as { null } can supply the current user.
 */
package com.brivelix.tracker

fun interface TrackerUserProvider {
    fun currentUser(): TrackerUser?
}
