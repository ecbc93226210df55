/*
 * Three choices for page-view collection; UmengTrackerConfig defaults to AUTO.
 */
package com.brivelix.tracker

enum class UmengPageCollectionMode {
    AUTO,
    MANUAL,
    DISABLED,
}
