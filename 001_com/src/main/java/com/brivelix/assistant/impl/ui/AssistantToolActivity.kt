/*
 * Provides a base activity for assistant tools. onCreate inflates one shared layout, and each
 * screen is then rebuilt by calling page to set the title and clear the body, the action row and
 * the error. The note, field, button, card and dateField helpers then append views in the order
 * they are called. Back presses from the back view and from the system both go to handleBack,
 * which subclasses may override. Because binding is assigned in onCreate, every helper must run
 * after this class's onCreate.
 */
package com.brivelix.assistant.impl.ui

import android.content.ClipData
import android.content.ClipboardManager
import android.graphics.Color
import android.os.Bundle
import android.text.InputType
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.activity.addCallback
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.isVisible
import androidx.core.widget.doAfterTextChanged
import com.brivelix.assistant.impl.R
import com.brivelix.assistant.impl.databinding.AssistantActivityToolBinding
import com.brivelix.assistant.impl.databinding.AssistantItemButtonBinding
import com.brivelix.assistant.impl.databinding.AssistantItemCardBinding
import com.brivelix.assistant.impl.databinding.AssistantItemFieldBinding
import com.brivelix.assistant.impl.domain.AssistantCalculations
import com.brivelix.common.ui.CommonActivity
import com.brivelix.common.ui.dialog.CommonActionDialog
import com.brivelix.common.viewmodel.CommonViewModel

abstract class AssistantToolActivity<VM : CommonViewModel> : CommonActivity<VM>() {
    /**
     * Touching binding, or body, actions or any helper that uses them, before onCreate throws
     * UninitializedPropertyAccessException.
     */
    internal lateinit var binding: AssistantActivityToolBinding

    internal val body: LinearLayout get() = binding.assistantContent
    internal val actions: LinearLayout get() = binding.assistantActions

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = AssistantActivityToolBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.assistantBack.setOnClickListener { handleBack() }
        // Registered with this activity as lifecycle owner, so system back gestures reach the same
        // handleBack as the on-screen back view.
        onBackPressedDispatcher.addCallback(this) { handleBack() }
        // Keep content above the navigation bar or the keyboard, whichever is taller
        ViewCompat.setOnApplyWindowInsetsListener(binding.root) { view, insets ->
            val system = insets.getInsets(WindowInsetsCompat.Type.navigationBars())
            val keyboard = insets.getInsets(WindowInsetsCompat.Type.ime())
            // For example, a navigation bar of 48 px and a keyboard of 800 px give a padding of
            // 800; with the keyboard hidden its inset is 0 and 48 wins.
            view.setPadding(0, 0, 0, maxOf(system.bottom, keyboard.bottom))
            // Returning the insets unconsumed lets child views still receive them.
            insets
        }
    }

    protected open fun handleBack() = finish()

    /**
     * Views added before this call are dropped, so a screen must call the helpers again after it.
     */
    protected fun page(title: String) {
        binding.assistantTitle.text = title
        body.removeAllViews()
        actions.removeAllViews()
        binding.assistantError.isVisible = false
    }

    /**
     * The TextView is added to parent at once and returned; padding of 8 dp above and 16 dp below
     * spaces it from its neighbours.
     */
    protected fun note(value: String, parent: LinearLayout = body) = TextView(this).apply {
        text = value
        setTextColor(getColor(R.color.assistant_text_secondary))
        textSize = 14f
        setPadding(0, dp(8), 0, dp(16))
        parent.addView(this)
    }

    /**
     * Returns the EditText rather than the binding, so callers can adjust the input directly.
     */
    protected fun field(
        label: String,
        value: String,
        numeric: Boolean = false,
        parent: LinearLayout = body,
        update: (String) -> Unit,
    ) = AssistantItemFieldBinding.inflate(layoutInflater, parent, false).apply {
        assistantLabel.text = label
        // Each field gets a fresh id so labelFor points to its own input; otherwise every field
        // inflated from this layout would share one id.
        assistantInput.id = View.generateViewId()
        assistantLabel.labelFor = assistantInput.id
        // In numeric fields, setRawInputType changes only the keyboard to a signed decimal pad,
        // and the multi-line text setting is replaced.
        assistantInput.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_MULTI_LINE
        if (numeric) {
            assistantInput.setRawInputType(
                InputType.TYPE_CLASS_NUMBER or
                    InputType.TYPE_NUMBER_FLAG_SIGNED or
                    InputType.TYPE_NUMBER_FLAG_DECIMAL,
            )
        }
        assistantInput.setText(value)
        // setText runs before this listener exists, so the initial value does not call update.
        // Every later change, including setText from the date picker, passes the full text, or an
        // empty string when it is null.
        assistantInput.doAfterTextChanged { update(it?.toString().orEmpty()) }
        parent.addView(root)
    }.assistantInput

    /**
     * Inflated with attachToRoot false and added by hand, so the layout params come from parent.
     * The button is returned so the variants below can restyle it.
     */
    protected fun button(text: String, parent: LinearLayout = body, action: () -> Unit) =
        AssistantItemButtonBinding.inflate(layoutInflater, parent, false).root.apply {
            this.text = text
            setOnClickListener { action() }
            parent.addView(this)
        }

    /**
     * The button is already added and clickable before the transparent style is applied.
     */
    protected fun textButton(text: String, parent: LinearLayout = body, action: () -> Unit) =
        button(text, parent, action).apply {
            setBackgroundColor(Color.TRANSPARENT)
            setTextColor(getColor(R.color.assistant_text_accent))
            textSize = 14f
        }

    protected fun outlineButton(text: String, parent: LinearLayout = body, action: () -> Unit) =
        button(text, parent, action).apply {
            setBackgroundResource(R.drawable.assistant_bg_outline)
            setTextColor(getColor(R.color.assistant_text_accent))
        }

    /**
     * Cards always go into body; only cards with an action become focusable and clickable.
     */
    protected fun card(title: String, detail: String, action: (() -> Unit)? = null) {
        AssistantItemCardBinding.inflate(layoutInflater, body, false).apply {
            assistantCardTitle.text = title
            assistantCardBody.text = detail
            if (action != null) {
                root.isFocusable = true
                root.setOnClickListener { action() }
            }
            body.addView(root)
        }
    }

    /**
     * A null message hides the error view; any non-null string, even an empty one, shows it.
     */
    internal fun error(message: String?) {
        binding.assistantError.text = message
        binding.assistantError.isVisible = message != null
    }

    protected fun copy(text: String) {
        val manager = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
        manager.setPrimaryClip(ClipData.newPlainText(getString(R.string.assistant_title), text))
        Toast.makeText(this, getString(R.string.assistant_copied), Toast.LENGTH_SHORT).show()
    }

    /**
     * action runs only from the positive button, after the dialog is dismissed.
     */
    protected fun confirm(message: String, action: () -> Unit) {
        CommonActionDialog.Builder(this)
            .setTitle(message)
            .setNegativeButtonText(getString(R.string.assistant_cancel))
            .setPositiveButtonText(getString(R.string.assistant_confirm))
            .setOnNegativeClickListener { dialog, _ -> dialog.dismiss() }
            .setOnPositiveClickListener { dialog, _ ->
                dialog.dismiss()
                action()
            }
            .build()
            .show()
    }

    /**
     * The input is made non-focusable but clickable, so a tap opens the picker instead of the
     * keyboard. The picked date goes through setText, which reaches update via field's listener.
     */
    protected fun dateField(label: String, value: String, update: (String) -> Unit) =
        field(label, value, update = update).apply {
            isFocusable = false
            isClickable = true
            hint = getString(R.string.assistant_pick_date)
            setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.assistant_date_picker_calendar, 0)
            compoundDrawablePadding = dp(8)
            setOnClickListener {
                // Start from the current text if it parses as a date, otherwise from today
                val selected = runCatching { text.toString().also(AssistantCalculations::day) }
                    .getOrNull() ?: AssistantCalculations.today() ?: "2000-01-01"
                // If today() also returns null, the picker starts at the fixed fallback
                // 2000-01-01.
                AssistantDatePickerDialog(this@AssistantToolActivity, selected) { setText(it) }.show()
            }
        }

    /**
     * The result is truncated: a density of 1.5 and a value of 3 give 4.5, which becomes 4.
     */
    protected fun dp(value: Int) = (resources.displayMetrics.density * value).toInt()
}
