/*
 * Shows the scale measurement home screen: profile rows, a voice toggle, the latest measurement
 * card, a three-item history preview and an optional tutorial entry in the toolbar. On every
 * resume, loadMeasureHome refreshes the profile and bound scale from the repositories into the
 * local stores, then reads them back. With no bound device it shows a toast and finishes.
 * Otherwise it binds the rows and loads recent records. Click handlers route to the history,
 * device management, profile editor, report and weighing screens through Aster. The companion
 * keeps a weak handle to the open instance so other code can close it with finishIfOpen.
 */
package com.brivelix.iot.scale.impl.ui.activity

import android.bluetooth.BluetoothDevice
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import com.brivelix.aster.runtime.Aster
import com.brivelix.iot.scale.impl.R
import com.brivelix.iot.scale.impl.data.ScaleBindingRepository
import com.brivelix.iot.scale.impl.data.ScaleMeasurementRepository
import com.brivelix.iot.scale.impl.data.local.ScaleDeviceLocalStore
import com.brivelix.iot.scale.impl.data.local.ScaleMeasurementLocalReportCache
import com.brivelix.iot.scale.impl.data.local.ScaleSettingsLocalStore
import com.brivelix.iot.scale.impl.data.local.ScaleUserProfileLocalStore
import com.brivelix.iot.scale.impl.databinding.IotScaleActMeasureBinding
import com.brivelix.iot.scale.impl.model.domain.ScaleDevice
import com.brivelix.iot.scale.impl.model.domain.ScaleMeasurementRecord
import com.brivelix.iot.scale.impl.model.domain.ScaleUserProfile
import com.brivelix.iot.scale.impl.model.domain.WeightUnit
import com.brivelix.iot.scale.impl.report.ScaleMeasureReportInputMapper
import com.brivelix.iot.scale.impl.ui.ScaleWebNavigator
import java.lang.ref.WeakReference
import java.util.Locale
import java.util.concurrent.CancellationException
import kotlinx.coroutines.launch

/**
 * 测量首页：未绑定秤时提示并关闭页面。
 */
class ScaleMeasureActivity : IotScaleRouteActivity<IotScaleActMeasureBinding>() {
  private val measurementRepository = ScaleMeasurementRepository()
  private val bindingRepository = ScaleBindingRepository()
  private val reportCache = ScaleMeasurementLocalReportCache()
  /**
   * Set by loadMeasureHome to the first displayable history record and read when the recent card
   * is tapped, so the report opened matches the card shown.
   */
  private var latestRecord: ScaleMeasurementRecord? = null
  /**
   * Bluetooth device handed in by the launching intent, if any; startWeighing forwards it
   * unchanged.
   */
  private var targetDevice: BluetoothDevice? = null
  /**
   * Trimmed, non-blank tutorial URL; null means the toolbar entry is hidden.
   */
  private var guideUrl: String? = null

  companion object {
    const val EXTRA_DEVICE = "extra_bluetooth_device"
    const val EXTRA_HAS_BOUND_SCALE = "extra_has_bound_scale"

    /**
     * Weak so the companion never keeps a destroyed activity alive; volatile so a read from
     * another thread sees the latest assignment.
     */
    @Volatile private var activeInstance: WeakReference<ScaleMeasureActivity>? = null

    fun finishIfOpen() {
      // Skips an instance already finishing or destroyed, so finish is not requested twice.
      activeInstance?.get()?.takeUnless { it.isFinishing || it.isDestroyed }?.finish()
    }
  }

  override fun inflateBinding(layoutInflater: LayoutInflater): IotScaleActMeasureBinding =
      IotScaleActMeasureBinding.inflate(layoutInflater)

  override fun onBindingCreated(binding: IotScaleActMeasureBinding, savedInstanceState: Bundle?) {
    // Registered before anything else, so finishIfOpen can reach this screen as soon as it is
    // created.
    activeInstance = WeakReference(this)
    setToolbarTitle(R.string.scale_measure_nav_title)
    targetDevice = readTargetDevice()
    setupGuideEntry()
    hideMeasureReportSections()
    binding.btnStartWeigh.setOnClickListener { startWeighing() }
    binding.cardRecentMeasure.root.setOnClickListener { openReport(latestRecord) }
    binding.cardMeasureHistory.root.setOnClickListener { navigate("/iot_scale/history") }
    binding.cardMeasureHistory.tvMoreHistory.setOnClickListener { navigate("/iot_scale/history") }
    binding.layoutVoice.setOnClickListener { toggleMeasureVoice() }

    val genderRow = binding.cardOtherSettings.root.findViewById<android.view.View>(R.id.row_setting_gender)
    val ageRow = binding.cardOtherSettings.root.findViewById<android.view.View>(R.id.row_setting_age)
    val heightRow = binding.cardOtherSettings.root.findViewById<android.view.View>(R.id.row_setting_height)
    val deviceRow = binding.cardOtherSettings.root.findViewById<android.view.View>(R.id.row_setting_device)
    setRowTitle(genderRow, R.string.scale_measure_setting_gender)
    setRowTitle(ageRow, R.string.scale_measure_setting_age)
    setRowTitle(heightRow, R.string.scale_measure_setting_height)
    setRowTitle(deviceRow, R.string.scale_measure_setting_device)
    genderRow.setOnClickListener { openProfileEditor() }
    ageRow.setOnClickListener { openProfileEditor() }
    heightRow.setOnClickListener { openProfileEditor() }
    deviceRow.setOnClickListener { navigate("/iot_scale/device_manage") }
  }

  override fun onResume() {
    super.onResume()
    loadMeasureHome()
  }

  override fun onDestroy() {
    // Clears the handle only if it still points here; a newer instance that registered meanwhile
    // keeps its entry.
    if (activeInstance?.get() === this) {
      activeInstance = null
    }
    super.onDestroy()
  }

  private fun loadMeasureHome() {
    lifecycleScope.launch {
      // Hides the cards first so stale data from a previous resume is not shown while loading;
      // bindLatest and bindHistoryPreview reveal them again.
      hideMeasureReportSections()
      // A failed profile fetch is ignored and the last locally saved profile is used below.
      runCatchingCancellable { bindingRepository.loadMemberProfile() }
          .getOrNull()
          ?.let { ScaleUserProfileLocalStore.save(it) }
      val profile = ScaleUserProfileLocalStore.read()
      val age = ScaleUserProfileLocalStore.getAge()
      // Server sync runs before the local read, so a scale unbound elsewhere is seen as null here
      // and closes the screen.
      runCatchingCancellable { bindingRepository.syncBoundScaleFromServer() }
      val device = ScaleDeviceLocalStore.read()
      if (device == null) {
        Toast.makeText(this@ScaleMeasureActivity, R.string.scale_measure_no_bound_device, Toast.LENGTH_SHORT).show()
        finish()
        return@launch
      }
      val voiceOn = ScaleSettingsLocalStore.isMeasureVoiceEnabled()
      val displayUnit = ScaleSettingsLocalStore.getDisplayUnit()
      // Pending uploads are flushed before the history request; failure is swallowed so the page
      // still loads.
      runCatchingCancellable { measurementRepository.flushPendingMeasurements() }
      // Each suspension may outlast the activity, so views are only touched after this check.
      if (!isActivityAlive()) {
        return@launch
      }
      bindProfileRows(profile, age, device)
      bindVoice(voiceOn)
      // Records with no id, no positive weight and a blank messageId are dropped; any failure
      // yields an empty list, which hides both cards.
      val history = runCatchingCancellable {
        measurementRepository.loadMeasurementPage(1, 3)
            .records
            .filter(::hasDisplayableMeasure)
      }.getOrElse { emptyList() }
      if (!isActivityAlive()) {
        return@launch
      }
      latestRecord = history.firstOrNull()
      bindLatest(latestRecord, displayUnit)
      // Caches the record shown on the card, matching what openReport will send.
      latestRecord?.let { reportCache.save(it) }
      bindHistoryPreview(history)
    }
  }

  private fun setupGuideEntry() {
    setToolbarRightText(R.string.scale_measure_tutorial, R.color.comm_red) { openGuidePage() }
    setToolbarRightTextVisible(false)
    lifecycleScope.launch {
      // Shows the cached URL at once, then replaces it with the refreshed one; a null or blank
      // refresh result hides the entry again.
      renderGuideEntry(measurementRepository.cachedHealthAdviceGuideUrl())
      renderGuideEntry(measurementRepository.refreshHealthAdviceGuideUrl())
    }
  }

  private fun renderGuideEntry(url: String?) {
    // Whitespace-only URLs become null, e.g. "  " hides the entry.
    guideUrl = url?.trim()?.takeIf(String::isNotBlank)
    setToolbarRightTextVisible(guideUrl != null)
  }

  private fun openGuidePage() {
    val url = guideUrl?.takeIf(String::isNotBlank)
    if (url == null) {
      Toast.makeText(this, R.string.scale_measure_tutorial_unavailable, Toast.LENGTH_SHORT).show()
      return
    }
    // Navigation errors are caught and turned into a toast instead of crashing.
    runCatching {
      ScaleWebNavigator.openCenterPage(
          this,
          url,
          getString(R.string.scale_measure_tutorial))
    }.onFailure {
      Toast.makeText(this, R.string.scale_xiaoyue_open_failed, Toast.LENGTH_SHORT).show()
    }
  }

  private fun bindProfileRows(profile: ScaleUserProfile, age: Int, device: ScaleDevice?) {
    val genderRow = binding.cardOtherSettings.root.findViewById<android.view.View>(R.id.row_setting_gender)
    val ageRow = binding.cardOtherSettings.root.findViewById<android.view.View>(R.id.row_setting_age)
    val heightRow = binding.cardOtherSettings.root.findViewById<android.view.View>(R.id.row_setting_height)
    val deviceRow = binding.cardOtherSettings.root.findViewById<android.view.View>(R.id.row_setting_device)
    setRowValue(
        genderRow,
        if (profile.genderMale) {
          getString(R.string.scale_measure_gender_male)
        } else {
          getString(R.string.scale_measure_gender_female)
        })
    setRowValue(ageRow, getString(R.string.scale_measure_age_format, age))
    setRowValue(heightRow, getString(R.string.scale_measure_height_format, profile.heightCm))
    // A null device, null name or blank name all fall back to the default device name.
    setRowValue(deviceRow, device?.name?.ifBlank { getString(R.string.iot_device_manage_default_name) } ?: getString(R.string.iot_device_manage_default_name))
  }

  private fun bindVoice(enabled: Boolean) {
    binding.ivVoice.setImageResource(
        if (enabled) R.drawable.iot_scale_ic_voice_on else R.drawable.iot_scale_ic_voice_off)
    binding.tvVoiceState.text =
        if (enabled) getString(R.string.scale_measure_voice_on) else getString(R.string.scale_measure_voice_off)
    // Builds the accessibility text from the state label just set, so it must run after the text
    // assignment.
    binding.layoutVoice.contentDescription = getString(R.string.scale_measure_voice_status_desc, binding.tvVoiceState.text)
  }

  private fun toggleMeasureVoice() {
    lifecycleScope.launch {
      // Flips the stored value rather than the displayed one, so the toggle stays correct even if
      // the UI is out of date.
      val next = !ScaleSettingsLocalStore.isMeasureVoiceEnabled()
      ScaleSettingsLocalStore.setMeasureVoiceEnabled(next)
      bindVoice(next)
    }
  }

  private fun openProfileEditor() {
    Aster.build("/iot_scale/user_profile")
        .putBoolean("extra_edit_only", true)
        .navigate(this)
  }

  private fun bindLatest(record: ScaleMeasurementRecord?, displayUnit: WeightUnit) {
    // A missing record or a non-positive weight hides the card instead of showing zeros.
    if (record == null || record.weightKg <= 0.0) {
      binding.cardRecentMeasure.root.visibility = android.view.View.GONE
      return
    }
    binding.cardRecentMeasure.root.visibility = android.view.View.VISIBLE
    val (weightText, weightUnit) = weightParts(record.weightKg, displayUnit)
    binding.cardRecentMeasure.tvRecentTime.text = record.measureTime.orEmpty()
    binding.cardRecentMeasure.tvRecentWeightValue.text = weightText
    binding.cardRecentMeasure.tvRecentWeightUnit.text = weightUnit
    binding.cardRecentMeasure.tvRecentBodyFatValue.text =
        record.bodyFatPercent?.let(::formatOneDecimal) ?: getString(R.string.scale_measure_metric_placeholder)
    binding.cardRecentMeasure.tvRecentBodyFatUnit.visibility =
        if (record.bodyFatPercent != null) android.view.View.VISIBLE else android.view.View.GONE
    binding.cardRecentMeasure.tvRecentBmiValue.text = record.bmi?.let(::formatOneDecimal) ?: "--"
  }

  private fun bindHistoryPreview(records: List<ScaleMeasurementRecord>) {
    // Caps at three because only three item views exist; extra views are hidden.
    val top3 = records.take(3)
    binding.cardMeasureHistory.root.visibility = if (top3.isEmpty()) android.view.View.GONE else android.view.View.VISIBLE
    val items =
        listOf(
            binding.cardMeasureHistory.historyItem1,
            binding.cardMeasureHistory.historyItem2,
            binding.cardMeasureHistory.historyItem3)
    items.forEachIndexed { index, itemBinding ->
      val record = top3.getOrNull(index)
      itemBinding.root.visibility = if (record == null) android.view.View.GONE else android.view.View.VISIBLE
      if (record == null) {
        return@forEachIndexed
      }
      itemBinding.tvSummary.text = buildHistorySummary(record)
      itemBinding.tvDate.text = record.measureTime.orEmpty()
      // Hides the divider under the last visible item, e.g. with two records item 1 shows a
      // divider, item 2 does not and item 3 is gone.
      itemBinding.viewDivider.alpha = if (index == top3.lastIndex) 0f else 1f
      itemBinding.root.setOnClickListener { openReport(record) }
    }
  }

  private fun openReport(record: ScaleMeasurementRecord?) {
    lifecycleScope.launch {
      // With no record, opens the report route with no input.
      if (record == null) {
        navigate("/iot_scale/report")
        return@launch
      }
      // Caches the record before navigating, then builds the report input from it plus the current
      // local gender, age and height.
      reportCache.save(record)
      val profile = ScaleUserProfileLocalStore.read()
      val reportInput =
          ScaleMeasureReportInputMapper.fromRecord(
              record,
              profile.genderMale,
              ScaleUserProfileLocalStore.getAge(),
              profile.heightCm)
      Aster.build("/iot_scale/report")
          .putParcelable("scale_report_input", reportInput)
          .navigate(this@ScaleMeasureActivity)
    }
  }

  private fun startWeighing() {
    Aster.build("/iot_scale/weighing")
        .apply { targetDevice?.let { putParcelable(EXTRA_DEVICE, it) } }
        .navigate(this)
  }

  /**
   * Always in kilograms regardless of display unit, e.g. 70.0 kg and 22.5 fat gives the weight
   * label, "70.0 kg  /  ", the fat label and "22.5%".
   */
  private fun buildHistorySummary(record: ScaleMeasurementRecord): String {
    val kgUnit = getString(R.string.scale_report_unit_kg)
    val weight = "${formatOneDecimal(record.weightKg)} $kgUnit"
    val fat = record.bodyFatPercent?.let {
      "  /  ${getString(R.string.scale_measure_label_body_fat)} ${formatOneDecimal(it)}%"
    }.orEmpty()
    return "${getString(R.string.scale_measure_label_weight)}$weight$fat"
  }

  private fun formatOneDecimal(value: Double): String = String.format(Locale.getDefault(), "%.1f", value)

  /**
   * Converts stored kilograms to the display unit, e.g. 70 kg gives "140.0" in JIN and "154.3" in
   * LB. ST_LB splits total pounds: 154.32 lb gives 11 stone and 0.32 lb, shown as "11:0.3".
   */
  private fun weightParts(kg: Double?, unit: WeightUnit): Pair<String, String> {
    val short = ScaleSettingsLocalStore.displayUnitShort(unit)
    return if (kg != null) {
      when (unit) {
        WeightUnit.KG -> trimDouble(kg) to short
        WeightUnit.JIN -> trimDouble(kg * 2.0) to short
        WeightUnit.LB -> trimDouble(kg * 2.20462) to short
        WeightUnit.ST_LB -> {
          val lbTotal = kg * 2.20462
          // Whole stones come from the truncated pound total; the fractional pounds stay in lb.
          val st = lbTotal.toInt() / 14
          val lb = lbTotal - st * 14
          "${st}:${trimDouble(lb)}" to short
        }
      }
    } else {
      getString(R.string.scale_measure_metric_placeholder) to short
    }
  }

  /**
   * Rounds to one decimal before formatting, e.g. 72.36 becomes 723.6, rounds to 724 and prints
   * "72.4"; the separator follows the default locale.
   */
  private fun trimDouble(value: Double): String =
      String.format(Locale.getDefault(), "%.1f", kotlin.math.round(value * 10.0) / 10.0)

  private fun hideMeasureReportSections() {
    binding.cardRecentMeasure.root.visibility = android.view.View.GONE
    binding.cardMeasureHistory.root.visibility = android.view.View.GONE
  }

  /**
   * Like runCatching but rethrows coroutine cancellation, so leaving the screen still cancels the
   * launch while real errors become a failed Result.
   */
  private suspend fun <T> runCatchingCancellable(block: suspend () -> T): Result<T> =
      try {
        Result.success(block())
      } catch (cancellation: CancellationException) {
        throw cancellation
      } catch (throwable: Throwable) {
        Result.failure(throwable)
      }

  /**
   * Any one of a positive id, a positive weight or a non-blank messageId makes a record
   * displayable.
   */
  private fun hasDisplayableMeasure(record: ScaleMeasurementRecord): Boolean =
      record.id > 0L || record.weightKg > 0.0 || record.messageId.isNotBlank()

  private fun readTargetDevice(): BluetoothDevice? =
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        intent.getParcelableExtra(EXTRA_DEVICE, BluetoothDevice::class.java)
      } else {
        @Suppress("DEPRECATION")
        intent.getParcelableExtra(EXTRA_DEVICE)
      }
}
