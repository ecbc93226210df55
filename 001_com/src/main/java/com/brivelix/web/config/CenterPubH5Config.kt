/*
 * Holds the H5 host and tenant id produced by the config repository.
 */
package com.brivelix.web.config

data class CenterPubH5Config(
    val h5Host: String,
    val appTenantId: String
)
