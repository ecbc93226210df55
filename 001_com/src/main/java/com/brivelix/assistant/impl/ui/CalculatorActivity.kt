/*
 * Builds one of three calculator pages (unit conversion, portion ratio or date arithmetic), picked
 * by the subclass's tool string, and shows the view model's result under the form. Every choice
 * that changes the form's shape (category, units, swap, date mode, direction, reset) writes to the
 * view model and then calls render, which rebuilds the whole page from view-model state. Input
 * text goes to the view model on each edit. calculate validates the inputs, then asks the view
 * model to compute. Results arrive through the result flow into renderResult, which shows or hides
 * the prebuilt result views.
 */
package com.brivelix.assistant.impl.ui

import android.graphics.Typeface
import android.graphics.drawable.InsetDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import androidx.activity.viewModels
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle

import com.brivelix.assistant.impl.R
import com.brivelix.assistant.impl.databinding.AssistantCalculatorResultBinding
import com.brivelix.assistant.impl.databinding.AssistantDialogUnitsBinding
import com.brivelix.assistant.impl.domain.AssistantCalculations
import com.brivelix.assistant.impl.domain.CalculationResult
import com.brivelix.assistant.impl.viewmodel.CalculatorViewModel
import com.google.android.material.bottomsheet.BottomSheetDialog

import kotlinx.coroutines.launch

/**
 * Subclasses only supply tool; the exact strings "conversion", "ratio" and "date" drive every
 * branch below.
 */
abstract class CalculatorActivity : AssistantToolActivity<CalculatorViewModel>() {
    override val viewModel: CalculatorViewModel by viewModels()

    protected abstract val tool: String
    /**
     * Maps input keys ("number", "original", "target", "start", "end", "days") to the EditText
     * built for them, so calculate can attach an error to the right field.
     */
    private val fields = mutableMapOf<String, EditText>()
    private lateinit var resultBinding: AssistantCalculatorResultBinding
    private lateinit var emptyResult: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs before render, so whatever it writes into the view model is already there when the
        // date fields read their inputs.
        if (tool == "date") viewModel.initializeDate()
        render()
        // repeatOnLifecycle stops collecting when the activity drops below STARTED and collects
        // again when it returns, so results are not drawn while the page is hidden.
        lifecycleScope.launch { repeatOnLifecycle(Lifecycle.State.STARTED) { viewModel.result.collect { renderResult(it) } } }
    }

    /**
     * Called on every structural change, so it must be safe to run many times. Clearing fields
     * drops EditTexts from the previous build that are no longer on screen.
     */
    private fun render() {
        // The title treats any tool other than "conversion" or "date" as ratio, while the form
        // below treats any tool other than "conversion" or "ratio" as date.
        page(getString(when (tool) {
            "conversion" -> R.string.assistant_conversion
            "date" -> R.string.assistant_date
            else -> R.string.assistant_ratio
        }))
        fields.clear()
        actions.isVisible = false
        body.setPadding(0, dp(if (tool == "ratio") 9 else 16), 0, dp(24))
        when (tool) {
            "conversion" -> conversionForm()
            "ratio" -> ratioForm()
            else -> dateForm()
        }
        button(getString(R.string.assistant_calculate)) { calculate() }.apply {
            layoutParams = LinearLayout.LayoutParams(-1, -2)
            minHeight = dp(46)
            minimumHeight = dp(46)
            setPadding(dp(16), 0, dp(16), 0)
        }
        gap(if (tool == "ratio") 29 else 31)
        resultArea()
        // The spacing depends on tool and date mode, for example 39 dp in offset mode and 83 dp in
        // difference mode.
        gap(if (tool == "conversion") 22 else if (tool == "ratio") 27 else if (viewModel.offsetMode) 39 else 83)
        textButton(getString(when (tool) {
            "conversion" -> R.string.assistant_recalculate
            "ratio" -> R.string.assistant_clear
            else -> R.string.assistant_reset
        })) {
            // The reset only happens after confirmation. render then rebuilds the fields so they
            // show the cleared inputs.
            confirm(getString(R.string.assistant_reset_input_confirm)) {
                viewModel.reset()
                render()
            }
        }.apply {
            layoutParams = LinearLayout.LayoutParams(-1, dp(48))
            setPadding(0, 0, 0, 0)
            includeFontPadding = false
            setTypeface(typeface, Typeface.NORMAL)
        }
        if (tool == "date") {
            gap(7)
            plainNote(getString(R.string.assistant_calculation_temporary))
        }
        // The views were just recreated, so they are filled from the current result instead of
        // waiting for the next emission.
        renderResult(viewModel.result.value)
    }

    private fun conversionForm() {
        choices(listOf(
            getString(R.string.assistant_length),
            getString(R.string.assistant_mass),
            getString(R.string.assistant_volume),
            getString(R.string.assistant_temperature)
        ), viewModel.category) { viewModel.category = it; render() }
        // Units are looked up as a list per category, and from and to are indices into that list.
        gap(19); number(getString(R.string.assistant_number), "number"); gap(33)
        val row = LinearLayout(this).apply { orientation = LinearLayout.HORIZONTAL; body.addView(this) }
        val units = AssistantCalculations.units[viewModel.category]
        unitButton(units[viewModel.from], row) { chooseUnit(true) }
        // Swaps the two unit indices through a temporary variable, then rebuilds so both unit
        // buttons show the new labels.
        button("", row) { val previous = viewModel.from; viewModel.from = viewModel.to; viewModel.to = previous; render() }.apply {
            layoutParams = LinearLayout.LayoutParams(dp(44), dp(57))
            contentDescription = getString(R.string.assistant_swap)
            setBackgroundColor(0)
            setCompoundDrawablesWithIntrinsicBounds(R.drawable.assistant_ic_swap, 0, 0, 0)
            setPadding(dp(11), 0, dp(11), 0)
        }
        unitButton(units[viewModel.to], row) { chooseUnit(false) }
        gap(34)
    }

    private fun unitButton(label: String, parent: LinearLayout, selection: () -> Unit) {
        button(label, parent, selection).apply {
            // Zero width with weight 1, so the two unit buttons share whatever width the 44 dp
            // swap button leaves.
            layoutParams = LinearLayout.LayoutParams(0, dp(57), 1f)
            setBackgroundResource(R.drawable.assistant_bg_unit)
            gravity = Gravity.CENTER_VERTICAL or Gravity.START
            setPadding(dp(16), 0, dp(16), 0)
            setTypeface(typeface, Typeface.NORMAL)
            includeFontPadding = false
        }
    }

    private fun ratioForm() {
        plainNote(getString(R.string.assistant_ratio_hint))
        gap(39); number(getString(R.string.assistant_quantity), "number")
        gap(21); number(getString(R.string.assistant_original_portions), "original")
        gap(21); number(getString(R.string.assistant_target_portions), "target")
        gap(35)
    }

    private fun dateForm() {
        choices(listOf(
            getString(R.string.assistant_difference_mode),
            getString(R.string.assistant_offset_mode)
        ), if (viewModel.offsetMode) 1 else 0) { viewModel.offsetMode = it == 1; render() }
        gap(if (viewModel.offsetMode) 18 else 22)
        // The note is added only when today() returns null. The start date field is still built.
        if (AssistantCalculations.today() == null) plainNote(getString(R.string.assistant_device_date_invalid))
        date(getString(if (viewModel.offsetMode) R.string.assistant_base_date else R.string.assistant_start_date), "start")
        if (viewModel.offsetMode) {
            gap(23)
            choices(listOf(
                getString(R.string.assistant_forward),
                getString(R.string.assistant_backward)
            ), if (viewModel.backwards) 1 else 0) { viewModel.backwards = it == 1; render() }
            gap(14); number(getString(R.string.assistant_days), "days")
            gap(41)
        } else {
            gap(32); date(getString(R.string.assistant_end_date), "end")
            gap(46)
        }
    }

    private fun number(label: String, key: String) {
        // Each edit is written to the view model under its key and error is called with null, so
        // the stored input always matches the text shown.
        val field = field(label, viewModel.input(key), true) { viewModel.update(key, it); error(null) }
        configureField(field)
        fields[key] = field
    }

    private fun date(label: String, key: String) {
        val field = dateField(label, viewModel.input(key)) { viewModel.update(key, it); error(null) }
        configureField(field)
        fields[key] = field
    }

    /**
     * Expects the field's parent to be a LinearLayout whose first child is a TextView. Any other
     * layout makes these casts throw a ClassCastException.
     */
    private fun configureField(field: EditText) {
        field.parent.let { it as LinearLayout }.layoutParams = LinearLayout.LayoutParams(-1, -2)
        (field.parent as LinearLayout).getChildAt(0).let { it as TextView }.apply { includeFontPadding = false; layoutParams = LinearLayout.LayoutParams(-1, -2).apply { bottomMargin = dp(10) }; minHeight = dp(17) }
        field.includeFontPadding = false
        field.setPadding(dp(16), 0, dp(16), 0)
        field.gravity = Gravity.CENTER_VERTICAL or Gravity.START
    }

    private fun resultArea() {
        val stack = FrameLayout(this).apply {
            // Sets the minimum height of the area that holds both the empty message and the result
            // card.
            minimumHeight = dp(if (tool == "conversion") 160 else if (tool == "ratio") 143 else 139)
            body.addView(this)
        }
        // Added to the same FrameLayout as the result card, so the two overlap. renderResult makes
        // sure at most one of them is visible.
        emptyResult = TextView(this).apply {
            text = getString(R.string.assistant_conversion_empty)
            setTextColor(getColor(R.color.assistant_text_secondary)); textSize = 12f
            includeFontPadding = false
            stack.addView(this, FrameLayout.LayoutParams(-1, -2).apply { topMargin = dp(26); marginStart = dp(2) })
        }
        resultBinding = AssistantCalculatorResultBinding.inflate(layoutInflater, stack, false)
        val sourcePadding = if (tool == "ratio") 21 else 22
        val bottomPadding = if (tool == "ratio") 5 else if (tool == "date") 3 else 0
        resultBinding.root.apply {
            // Matching the stack's minimum height keeps the area's height the same whether or not
            // a result is shown.
            minimumHeight = stack.minimumHeight
            setPadding(dp(20), dp(sourcePadding), dp(20), dp(bottomPadding))
        }
        resultBinding.assistantResultCaption.text = getString(if (tool == "conversion") R.string.assistant_conversion_result else if (tool == "ratio") R.string.assistant_ratio_result else R.string.assistant_result)
        resultBinding.assistantResultValue.apply {
            textSize = if (tool == "ratio") 38f else if (tool == "date") 28f else 32f
            layoutParams = LinearLayout.LayoutParams(-1, -2).apply { topMargin = dp(if (tool == "ratio") 7 else if (tool == "date") 15 else 13) }
        }
        resultBinding.assistantResultFooter.layoutParams = LinearLayout.LayoutParams(-1, -2).apply { topMargin = dp(if (tool == "conversion") 12 else if (tool == "date") 1 else 0) }
        if (tool == "ratio") {
            resultBinding.assistantResultFooter.orientation = LinearLayout.HORIZONTAL
            resultBinding.assistantResultFormula.layoutParams = LinearLayout.LayoutParams(0, -2, 1f)
        } else if (tool == "conversion") {
            (resultBinding.assistantResultCopy.layoutParams as LinearLayout.LayoutParams).topMargin = dp(-6)
        }
        resultBinding.assistantResultCopy.setOnClickListener {
            // Reads the result at click time, so the button copies whatever is currently shown,
            // and does nothing when there is no result.
            viewModel.result.value?.let { result -> copy(result.copy) }
        }
        stack.addView(resultBinding.root)
    }

    private fun renderResult(result: CalculationResult?) {
        // The empty message appears only for conversion. The ratio and date pages leave the area
        // blank when there is no result.
        resultBinding.root.isVisible = result != null
        emptyResult.isVisible = result == null && tool == "conversion"
        result?.let {
            resultBinding.assistantResultValue.text = it.display
            resultBinding.assistantResultFormula.isVisible = tool != "date"
            // Ratio shows only the first line of the copy text, so "a\nb" is shown as "a".
            // Conversion shows the full text, and date hides the formula.
            resultBinding.assistantResultFormula.text = if (tool == "ratio") it.copy.substringBefore('\n') else it.copy
        }
    }

    /**
     * Adds a spacer view 1 px wide and height dp tall.
     */
    private fun gap(height: Int) = body.addView(View(this), LinearLayout.LayoutParams(1, dp(height)))

    private fun plainNote(text: String) = note(text).apply {
        textSize = 12f; includeFontPadding = false; setPadding(dp(2), 0, 0, 0)
    }

    private fun choices(labels: List<String>, selected: Int, selection: (Int) -> Unit) {
        val row = LinearLayout(this).apply {
            orientation = LinearLayout.HORIZONTAL
            // Only the four-item category row gets an 8 dp end margin.
            body.addView(this, LinearLayout.LayoutParams(-1, dp(48)).apply { marginEnd = if (labels.size == 4) dp(8) else 0 })
        }
        labels.forEachIndexed { index, label ->
            button(label, row) { selection(index) }.apply {
                // Space before each item after the first is 6 dp in a four-item row and 12 dp
                // otherwise.
                layoutParams = LinearLayout.LayoutParams(0, dp(48), 1f).apply { if (index > 0) marginStart = dp(if (labels.size == 4) 6 else 12) }
                background = InsetDrawable(ContextCompat.getDrawable(this@CalculatorActivity, R.drawable.assistant_bg_segment), 0, dp(7), 0, dp(7))
                gravity = Gravity.CENTER_VERTICAL or Gravity.START
                setPadding(dp(13), 0, 0, 0)
                includeFontPadding = false
                setTypeface(typeface, Typeface.NORMAL)
                textSize = 13f
                setTextColor(getColor(if (index == selected) R.color.assistant_text_primary else R.color.assistant_text_secondary))
                isSelected = index == selected
                // Adds the selected suffix to the label read aloud for the chosen item.
                contentDescription = label + if (isSelected) getString(R.string.assistant_selected_suffix) else ""
            }
        }
    }

    private fun calculate() {
        // Errors are cleared and the old result is dropped before any checks, so a failed attempt
        // never leaves an earlier result on screen.
        error(null); fields.values.forEach { it.error = null }
        viewModel.clear()
        var blocked = false
        fun valid(key: String, operation: () -> Unit) {
            // Every failing field gets its own message, but only the first failure is passed to
            // the page-level error. blocked then stops the calculation.
            try { operation() } catch (error: IllegalArgumentException) { fields[key]?.error = error.message; if (!blocked) this.error(error.message); blocked = true }
        }
        when (tool) {
            "conversion" -> valid("number") {
                // For category 3 the second argument is "-273.15" when the source index is 0 and
                // "-459.67" for any other source unit. Other categories pass "0".
                AssistantCalculations.decimal(viewModel.input("number"), if (viewModel.category == 3) if (viewModel.from == 0) "-273.15" else "-459.67" else "0")
            }
            "ratio" -> {
                valid("number") { AssistantCalculations.decimal(viewModel.input("number")) }
                valid("original") { AssistantCalculations.integer(viewModel.input("original"), 1, 9999) }
                valid("target") { AssistantCalculations.integer(viewModel.input("target"), 1, 9999) }
            }
            "date" -> if (viewModel.offsetMode) valid("days") { AssistantCalculations.integer(viewModel.input("days"), 0, 36_500) }
        }
        if (blocked) return
        try {
            when (tool) {
                "conversion" -> viewModel.convert()
                "ratio" -> viewModel.ratio()
                else -> viewModel.calculateDate()
            }
        } catch (e: IllegalArgumentException) { error(e.message) } catch (_: ArithmeticException) { error(getString(R.string.assistant_calculation_failed)) }
    }

    /**
     * source selects whether the choice writes to from or to. The current index is marked as
     * selected in the list.
     */
    private fun chooseUnit(source: Boolean) {
        val units = AssistantCalculations.units[viewModel.category]
        val dialog = BottomSheetDialog(this)
        val panel = AssistantDialogUnitsBinding.inflate(layoutInflater)
        panel.assistantUnitTitle.text = getString(
            if (source) R.string.assistant_source_unit else R.string.assistant_target_unit
        )
        units.forEachIndexed { index, unit ->
            button(unit, panel.assistantUnitOptions) {
                if (source) viewModel.from = index else viewModel.to = index
                // Dismisses the sheet before rebuilding, so the unit buttons show the new label.
                dialog.dismiss(); render()
            }.apply {
                setBackgroundResource(R.drawable.assistant_bg_card)
                setTextColor(getColor(R.color.assistant_text_primary))
                gravity = Gravity.CENTER_VERTICAL or Gravity.START
                setPadding(dp(16), 0, dp(16), 0)
                minHeight = dp(76)
                setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.assistant_ic_unit_arrow, 0)
                isSelected = index == if (source) viewModel.from else viewModel.to
                contentDescription = unit + if (isSelected) getString(R.string.assistant_selected_suffix) else ""
            }
        }
        panel.assistantUnitCancel.setOnClickListener { dialog.dismiss() }
        dialog.setContentView(panel.root)
        dialog.show()
    }
}
