/*
 * Hooks for external URIs: by default every URI is allowed and the container stays open.
 */
package com.brivelix.web.scheme

import android.net.Uri

interface WebExternalSchemePolicy {
    fun allow(uri: Uri): Boolean = true

    fun closeContainerAfterOpen(uri: Uri): Boolean = false
}
