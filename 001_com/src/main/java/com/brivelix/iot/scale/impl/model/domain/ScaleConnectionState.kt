/*
 * States a scale connection can report, including discovery, time sync, ready, disconnected and
 * error.
 */
package com.brivelix.iot.scale.impl.model.domain

enum class ScaleConnectionState {
    IDLE,
    CONNECTING,
    DISCOVERING,
    SYNCING_TIME,
    READY,
    DISCONNECTED,
    ERROR
}
