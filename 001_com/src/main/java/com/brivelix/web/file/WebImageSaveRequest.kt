/*
 * Pairs a type string with an image string in one request value.
 */
package com.brivelix.web.file

data class WebImageSaveRequest(
    val type: String,
    val image: String
)
