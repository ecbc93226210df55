/*
 * Callback contract with one method, onHomePullToRefresh, invoked by whoever holds the
 * implementation.
 */
package com.brivelix.home.api

interface HomeHostEventCallback {
    fun onHomePullToRefresh()
}
