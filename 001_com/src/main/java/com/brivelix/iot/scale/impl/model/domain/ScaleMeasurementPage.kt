/*
 * Pairs one page of measurement records with a separate Long total.
 */
package com.brivelix.iot.scale.impl.model.domain

data class ScaleMeasurementPage(
    val total: Long,
    val records: List<ScaleMeasurementRecord>,
)
