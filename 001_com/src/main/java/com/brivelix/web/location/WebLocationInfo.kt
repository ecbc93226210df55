/*
 * Holds a location fix plus address parts, which toJson writes to a flat JSONObject.
 */
package com.brivelix.web.location

import org.json.JSONObject

data class WebLocationInfo(
    val latitude: Double,
    val longitude: Double,
    val address: String,
    val city: String,
    val district: String,
    val province: String
) {
    /**
     * Each call builds a new object with the six fields under fixed lowercase keys; put throws
     * JSONException for a NaN or infinite coordinate.
     */
    fun toJson(): JSONObject =
        JSONObject()
            .put(KEY_LATITUDE, latitude)
            .put(KEY_LONGITUDE, longitude)
            .put(KEY_ADDRESS, address)
            .put(KEY_CITY, city)
            .put(KEY_DISTRICT, district)
            .put(KEY_PROVINCE, province)

    private companion object {
        const val KEY_LATITUDE = "latitude"
        const val KEY_LONGITUDE = "longitude"
        const val KEY_ADDRESS = "address"
        const val KEY_CITY = "city"
        const val KEY_DISTRICT = "district"
        const val KEY_PROVINCE = "province"
    }
}
