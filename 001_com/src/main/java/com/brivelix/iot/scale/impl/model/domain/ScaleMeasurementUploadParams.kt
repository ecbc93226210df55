/*
 * Bundles a body-composition result with the raw impedance and collection time for upload. Only
 * composition, impedanceRaw and collectedAtMs must be given, and every other field has a default,
 * mostly null.
 */
package com.brivelix.iot.scale.impl.model.domain

data class ScaleMeasurementUploadParams(
    val composition: BodyCompositionResult,
    val impedanceRaw: Int,
    val messageId: String = "",
    val collectedAtMs: Long,
    val weightRaw: Int? = null,
    val flags: Int? = null,
    val bleRssi: Int? = null,
    val broadcastOnly: Boolean = false,
    val device: ScaleDevice? = null,
    val displayUnit: WeightUnit? = null,
    val appVersion: String? = null,
)
