/*
 * Pairs a short result text with a longer line that restates the inputs.
 */
package com.brivelix.assistant.impl.domain

data class CalculationResult(val display: String, val copy: String)
