/*
 * Choices for the H5 token policy of a route request; OpsRouteRequest defaults to FROM_SOURCE.
 */
package com.brivelix.opsrouter.api

enum class H5TokenPolicy {
    FROM_SOURCE,
    ALWAYS_CENTER,
    ALWAYS_TENANT,
}
