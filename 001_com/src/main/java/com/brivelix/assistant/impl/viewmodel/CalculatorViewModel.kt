/*
 * Keeps the calculator screen's inputs in a SavedStateHandle and exposes the latest result as a
 * nullable StateFlow. Every setter writes its key and then clears the result, so no result
 * outlives its inputs. The convert, ratio and calculateDate actions pass the stored inputs to
 * AssistantCalculations and publish what it returns.
 */
package com.brivelix.assistant.impl.viewmodel

import androidx.lifecycle.SavedStateHandle
import com.brivelix.assistant.impl.domain.AssistantCalculations
import com.brivelix.assistant.impl.domain.CalculationResult
import com.brivelix.common.viewmodel.CommonViewModel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

class CalculatorViewModel(private val saved: SavedStateHandle) : CommonViewModel() {
    private val mutableResult = MutableStateFlow<CalculationResult?>(null)
    val result: StateFlow<CalculationResult?> = mutableResult

    var category: Int
        get() = saved["category"] ?: 0
        set(value) {
            saved["category"] = value
            // Switching category resets the units to that category's defaults
            val pair = AssistantCalculations.defaults[value]; from = pair.first; to = pair.second; clear()
        }
    var from: Int
        get() = saved["from"] ?: 2
        set(value) { saved["from"] = value; clear() }
    var to: Int
        get() = saved["to"] ?: 1
        set(value) { saved["to"] = value; clear() }
    var offsetMode: Boolean
        get() = saved["offset"] ?: false
        set(value) { saved["offset"] = value; clear() }
    var backwards: Boolean
        get() = saved["backwards"] ?: false
        set(value) { saved["backwards"] = value; clear() }
    fun input(key: String): String = saved[key] ?: ""
    /**
     * Writes and clears only when the text differs, so resubmitting the same value keeps the
     * current result.
     */
    fun update(key: String, value: String) { if (input(key) != value) { saved[key] = value; clear() } }
    /**
     * Seeds both dates with today only on first use, so restored dates survive; a null today
     * becomes an empty string.
     */
    fun initializeDate() { if (!saved.contains("start")) { saved["start"] = AssistantCalculations.today() ?: ""; saved["end"] = AssistantCalculations.today() ?: "" } }
    fun clear() { mutableResult.value = null }
    /**
     * Blanks the text inputs and resets both dates, but keeps the category, unit and mode
     * settings.
     */
    fun reset() { listOf("number", "original", "target", "days").forEach { saved[it] = "" }; saved["start"] = AssistantCalculations.today() ?: ""; saved["end"] = AssistantCalculations.today() ?: ""; clear() }
    fun convert() { clear(); mutableResult.value = AssistantCalculations.conversion(input("number"), category, from, to) }
    fun ratio() { clear(); mutableResult.value = AssistantCalculations.ratio(input("number"), input("original"), input("target")) }
    /**
     * offsetMode picks between shifting start by days, with the direction set by backwards, and
     * the span from start to end.
     */
    fun calculateDate() { clear(); mutableResult.value = if (offsetMode) AssistantCalculations.offset(input("start"), input("days"), backwards) else AssistantCalculations.dateDifference(input("start"), input("end")) }
}
