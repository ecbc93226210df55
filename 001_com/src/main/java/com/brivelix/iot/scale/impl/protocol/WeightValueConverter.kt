/*
 * Turns a raw weight integer and its flag byte into kilograms plus the unit to display, and
 * formats kilograms back into text. Bits 1–2 of the flags pick a divisor and bits 3–4 pick the
 * unit. The two decode methods share all steps except their divisor tables. formatWeight converts
 * kilograms to the chosen unit and rounds to two decimals, and decimalPlacesFromFlags gives the
 * matching decimal count for each divisor table.
 */
package com.brivelix.iot.scale.impl.protocol

import com.brivelix.iot.scale.impl.model.domain.WeightUnit
import java.util.Locale

object WeightValueConverter {

    /**
     * Keeps only the low byte and adds no zero padding, so 0x1A5 prints as "0xA5" and 5 prints as
     * "0x5".
     */
    fun formatFlagsHex(flags: Int): String =
        "0x${(flags and 0xFF).toString(16).uppercase(Locale.ROOT)}"

    /** 连接后通知数据：700 表示 7.00 kg（×100） */
    fun decodeConnectedWeight(raw: Int, flags: Int): Pair<Double, WeightUnit> {
        // Flags 0x00 give level 0 and divide by 100, so raw 700 is 7.00; flags 0x02 give level 1
        // and leave it as 700.0; level 3 falls back to 100.
        val scale = when ((flags shr 1) and 0x03) {
            0 -> 100
            1 -> 1
            2 -> 10
            else -> 100
        }
        val unit = decodeUnit(flags)
        val valueInUnit = raw / scale.toDouble()
        // The divided value is in the flagged unit, so it is turned into kilograms; e.g. flags
        // 0x08 select JIN at level 0, and raw 700 becomes 7.00, which is 3.5 kg.
        val kg = convertToKg(valueInUnit, unit)
        return kg to unit
    }

    /** 以广播为唯一来源时 700 表示 70.0 kg（×10） */
    fun decodeBroadcastOnlyWeight(raw: Int, flags: Int): Pair<Double, WeightUnit> {
        // Levels 0 and 2 are swapped relative to the connected path: flags 0x00 divide by 10, so
        // raw 700 gives 70.0 kg.
        val scale = when ((flags shr 1) and 0x03) {
            0 -> 10
            1 -> 1
            2 -> 100
            else -> 10
        }
        val unit = decodeUnit(flags)
        val valueInUnit = raw / scale.toDouble()
        val kg = convertToKg(valueInUnit, unit)
        return kg to unit
    }

    fun formatWeight(kg: Double, unit: WeightUnit): String =
        when (unit) {
            WeightUnit.KG -> "${trimDouble(kg)} kg"
            WeightUnit.JIN -> "${trimDouble(kg * 2.0)} 斤"
            WeightUnit.LB -> "${trimDouble(kg * 2.20462)} lb"
            WeightUnit.ST_LB -> formatStLb(kg)
        }

    /**
     * 70 kg is about 154.32 lb, which is 11 whole stones of 14 lb with 0.32 lb left over, printed
     * as "11:0.32 st:lb".
     */
    private fun formatStLb(kg: Double): String {
        val lb = kg * 2.20462
        val st = (lb / 14).toInt()
        val pounds = lb - st * 14
        return "${st}:${trimDouble(pounds)} st:lb"
    }

    private fun decodeUnit(flags: Int): WeightUnit =
        when ((flags shr 3) and 0x03) {
            0 -> WeightUnit.KG
            1 -> WeightUnit.JIN
            2 -> WeightUnit.LB
            else -> WeightUnit.ST_LB
        }

    private fun convertToKg(value: Double, unit: WeightUnit): Double =
        when (unit) {
            WeightUnit.KG -> value
            WeightUnit.JIN -> value / 2.0
            WeightUnit.LB -> value / 2.20462
            // ST_LB values are decoded as plain pounds, so they use the same factor as LB.
            WeightUnit.ST_LB -> value / 2.20462
        }

    /**
     * Rounds to two decimals, then strips trailing zeros and any dangling dot: 7.0 gives "7", 7.50
     * gives "7.5", and 10.0 gives "10".
     */
    private fun trimDouble(value: Double): String {
        val s = (kotlin.math.round(value * 100.0) / 100.0).toString()
        return s.trimEnd('0').trimEnd('.')
    }

    /** 按标志位中的刻度等级推算显示用的小数位数。 */
    fun decimalPlacesFromFlags(flags: Int, broadcastOnly: Boolean): Int {
        // Uses the same level bits and level-3 fallbacks as the decode methods, so a divisor of
        // 100 shows 2 places, 10 shows 1 and 1 shows 0.
        val scaleLevel = (flags shr 1) and 0x03
        return if (broadcastOnly) {
            when (scaleLevel) {
                0 -> 1
                1 -> 0
                2 -> 2
                else -> 1
            }
        } else {
            when (scaleLevel) {
                0 -> 2
                1 -> 0
                2 -> 1
                else -> 2
            }
        }
    }
}
