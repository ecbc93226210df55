/*
 * Marks whether a parsed advertisement came from a connectable or broadcast-only scale.
 */
package com.brivelix.iot.scale.impl.model.domain

enum class OkokAdvertisementType {
    CONNECTED,
    BROADCAST_ONLY
}
