/*
 * Binds CalculatorActivity to the "conversion" tool by overriding its tool key.
 */
package com.brivelix.assistant.impl.ui

class ConversionActivity : CalculatorActivity() {
    override val tool = "conversion"
}
