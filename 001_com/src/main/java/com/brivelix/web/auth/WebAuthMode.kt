/*
 * Enumerates the three auth modes carried by requests and cookie lookups.
 */
package com.brivelix.web.auth

enum class WebAuthMode {
    NONE,
    CENTER,
    TENANT
}
