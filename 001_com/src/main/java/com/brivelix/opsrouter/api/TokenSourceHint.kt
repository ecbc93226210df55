/*
 * Names the token source a web target asks for: center or tenant.
 */
package com.brivelix.opsrouter.api

enum class TokenSourceHint {
    CENTER,
    TENANT,
}
