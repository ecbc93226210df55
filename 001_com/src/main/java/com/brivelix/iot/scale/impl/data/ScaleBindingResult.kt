/*
 * Holds a ScaleDevice and a ScaleUserProfile together as one value; neither field is nullable.
 */
package com.brivelix.iot.scale.impl.data

import com.brivelix.iot.scale.impl.model.domain.ScaleDevice
import com.brivelix.iot.scale.impl.model.domain.ScaleUserProfile

data class ScaleBindingResult(
    val device: ScaleDevice,
    val profile: ScaleUserProfile
)
