/*
 * Lets the user pick one of four font scales, previews each, and on save stores the choice and
 * relaunches the app. attachBaseContext wraps this activity's context with the stored scale, so
 * the page itself renders at the saved size. onCreate builds the rows map, reads the stored scale,
 * attaches click handlers and marks the current row. A tap only changes the selection in memory;
 * nothing is stored until Save is pressed.
 */
package com.brivelix.user.impl.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.brivelix.common.ui.font.CommonFontScaleManager
import com.brivelix.user.impl.R
import com.brivelix.user.impl.databinding.ActivityUserMineFontSettingBinding

class UserMineFontSettingActivity : AppCompatActivity() {

    private lateinit var binding: ActivityUserMineFontSettingBinding
    /**
     * Must hold all four scales as keys, because bindActions uses getValue, which throws
     * NoSuchElementException on a missing key.
     */
    private lateinit var rows: Map<CommonFontScaleManager.FontScale, FontRow>
    /**
     * Holds the unsaved pick. After the activity is recreated, onCreate reads the stored scale
     * again, so an unsaved pick is replaced.
     */
    private var selectedScale: CommonFontScaleManager.FontScale = CommonFontScaleManager.FontScale.NORMAL

    override fun attachBaseContext(newBase: Context?) {
        // A null base context is passed through as null; otherwise the context comes from
        // CommonFontScaleManager.createScaledContext.
        super.attachBaseContext(newBase?.let { CommonFontScaleManager.createScaledContext(it) })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        UserMineSystemBars.applySecondaryPage(this)
        binding = ActivityUserMineFontSettingBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // Rows must exist before bindActions and renderSelection, which both read this map.
        rows = createRows()
        selectedScale = readFontScale()
        bindActions()
        renderSelection()
    }

    private fun bindActions() {
        binding.userFontBack.setOnClickListener { finish() }
        binding.userFontSave.setOnClickListener {
            // The scale is stored before the restart so that the relaunched activities read the
            // new value.
            CommonFontScaleManager.setFontScale(this, selectedScale)
            restartApplication()
        }
        rows.getValue(CommonFontScaleManager.FontScale.SMALL).root.setOnClickListener {
            select(CommonFontScaleManager.FontScale.SMALL)
        }
        rows.getValue(CommonFontScaleManager.FontScale.NORMAL).root.setOnClickListener {
            select(CommonFontScaleManager.FontScale.NORMAL)
        }
        rows.getValue(CommonFontScaleManager.FontScale.LARGE).root.setOnClickListener {
            select(CommonFontScaleManager.FontScale.LARGE)
        }
        rows.getValue(CommonFontScaleManager.FontScale.EXTRA_LARGE).root.setOnClickListener {
            select(CommonFontScaleManager.FontScale.EXTRA_LARGE)
        }
    }

    private fun select(scale: CommonFontScaleManager.FontScale) {
        selectedScale = scale
        renderSelection()
    }

    private fun renderSelection() {
        // Exactly one check mark is visible: the row whose key equals selectedScale.
        rows.forEach { (scale, row) ->
            renderRow(row.checkView, selectedScale == scale)
        }
    }

    private fun renderRow(checkView: TextView, selected: Boolean) {
        // INVISIBLE rather than GONE keeps the mark's space, so rows do not shift when the
        // selection moves.
        checkView.visibility = if (selected) View.VISIBLE else View.INVISIBLE
    }

    private fun readFontScale(): CommonFontScaleManager.FontScale =
        CommonFontScaleManager.currentFontScale(this)

    private fun createRows(): Map<CommonFontScaleManager.FontScale, FontRow> {
        // The label and preview sizes are fixed per row. The preview sizes 12, 16, 20 and 24 sp
        // show each choice, while the labels grow from 14 to 20 sp.
        return mapOf(
            CommonFontScaleManager.FontScale.SMALL to createRow(
                root = binding.userFontSmall.root,
                labelRes = R.string.user_mine_settings_font_small,
                labelTextSizeSp = 14f,
                previewTextSizeSp = 12f,
            ),
            CommonFontScaleManager.FontScale.NORMAL to createRow(
                root = binding.userFontNormal.root,
                labelRes = R.string.user_mine_settings_font_normal,
                labelTextSizeSp = 16f,
                previewTextSizeSp = 16f,
            ),
            CommonFontScaleManager.FontScale.LARGE to createRow(
                root = binding.userFontLarge.root,
                labelRes = R.string.user_mine_settings_font_large,
                labelTextSizeSp = 18f,
                previewTextSizeSp = 20f,
            ),
            CommonFontScaleManager.FontScale.EXTRA_LARGE to createRow(
                root = binding.userFontExtraLarge.root,
                labelRes = R.string.user_mine_settings_font_extra_large,
                labelTextSizeSp = 20f,
                previewTextSizeSp = 24f,
            ),
        )
    }

    /**
     * With no launch intent for the package, the page just closes; the scale has already been
     * stored.
     */
    private fun restartApplication() {
        val intent = packageManager.getLaunchIntentForPackage(packageName)
        if (intent == null) {
            finish()
            return
        }
        // CLEAR_TASK together with NEW_TASK removes every activity in the current task, so the
        // launch activity starts fresh instead of returning to old screens.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(intent)
        finish()
    }

    private fun createRow(
        root: View,
        labelRes: Int,
        labelTextSizeSp: Float,
        previewTextSizeSp: Float,
    ): FontRow {
        // Each row uses the same layout with the same ids, so the lookups are scoped to that row's
        // root to get its own views.
        val label = root.findViewById<TextView>(R.id.user_font_label)
        val preview = root.findViewById<TextView>(R.id.user_font_preview)
        val check = root.findViewById<TextView>(R.id.user_font_check)
        label.setText(labelRes)
        label.textSize = labelTextSizeSp
        preview.textSize = previewTextSizeSp
        return FontRow(root, check)
    }

    /**
     * The row root is kept for the click listener, and the check view is kept for the selection
     * mark.
     */
    private data class FontRow(
        val root: View,
        val checkView: TextView,
    )
}
