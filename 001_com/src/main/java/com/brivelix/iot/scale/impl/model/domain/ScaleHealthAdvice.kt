/*
 * Holds one health-advice item: title and content are required, while the scene, disclaimer,
 * action, button, link and landing fields may be null.
 */
package com.brivelix.iot.scale.impl.model.domain

data class ScaleHealthAdvice(
    val sceneCode: String?,
    val title: String,
    val content: String,
    val disclaimer: String?,
    val actionType: String?,
    val buttonText: String?,
    val jumpUrl: String?,
    val landingTitle: String?,
    val contentType: String?
)
