package com.brivelix.iot.scale.impl.model.domain

/**
 * ScaleDevice uses CONNECTED when no type is given.
 */
enum class ScaleDeviceType {
    /** Connectable device. */
    CONNECTED,
    /** Broadcast-only device. */
    BROADCAST
}
