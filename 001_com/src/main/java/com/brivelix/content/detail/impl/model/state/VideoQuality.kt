/*
 * Two selectable quality levels; VideoPlayUiState defaults to SUPER_HIGH.
 */
package com.brivelix.content.detail.impl.model.state

enum class VideoQuality {
    STANDARD,
    SUPER_HIGH
}
