/*
 * Holds the address parts that a WebLocationGeocoder returns.
 */
package com.brivelix.web.location

data class WebLocationAddress(
    val address: String,
    val city: String,
    val district: String,
    val province: String
)
