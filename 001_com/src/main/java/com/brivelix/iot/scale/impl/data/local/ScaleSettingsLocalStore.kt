/*
 * Persists the scale's display unit and measure-voice toggle in one named local store space,
 * looked up again on every call. The unit is saved as its enum ordinal and checked on read, and
 * clear removes both keys.
 */
package com.brivelix.iot.scale.impl.data.local

import com.brivelix.common.storage.LocalStore
import com.brivelix.common.storage.LocalStoreSpace
import com.brivelix.iot.scale.impl.model.domain.WeightUnit

/** 体重秤本地设置：显示单位与测量语音开关。 */
object ScaleSettingsLocalStore {
    private const val SPACE_NAME = "iot.scale.settings"
    private const val KEY_DISPLAY_UNIT = "display_unit"
    private const val KEY_MEASURE_VOICE_ENABLED = "measure_voice_enabled"

    private fun getStore(): LocalStoreSpace = LocalStore.space(SPACE_NAME)

    /**
     * Falls back to true when nothing is stored, so voice starts enabled.
     */
    suspend fun isMeasureVoiceEnabled(): Boolean =
        getStore().readBoolean(KEY_MEASURE_VOICE_ENABLED, true)

    suspend fun setMeasureVoiceEnabled(enabled: Boolean) {
        getStore().writeBoolean(KEY_MEASURE_VOICE_ENABLED, enabled)
    }

    suspend fun getDisplayUnit(): WeightUnit {
        val ordinal = getStore().readInt(KEY_DISPLAY_UNIT, WeightUnit.KG.ordinal)
        // Out-of-range ordinals fall back to KG, e.g. a stored 7 reads as KG; reordering
        // WeightUnit entries would change what saved values mean.
        return if (ordinal in WeightUnit.entries.indices) WeightUnit.entries[ordinal] else WeightUnit.KG
    }

    suspend fun setDisplayUnit(unit: WeightUnit) {
        getStore().writeInt(KEY_DISPLAY_UNIT, unit.ordinal)
    }

    fun displayUnitShort(unit: WeightUnit): String = when (unit) {
        WeightUnit.KG -> "kg"
        WeightUnit.JIN -> "斤"
        WeightUnit.LB -> "lb"
        WeightUnit.ST_LB -> "st:lb"
    }

    /** 写入 null 以移除两项设置。 */
    suspend fun clear() {
        getStore()
            .writeInt(KEY_DISPLAY_UNIT, null)
            .writeBoolean(KEY_MEASURE_VOICE_ENABLED, null)
    }
}
