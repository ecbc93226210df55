/*
 * Shows one page of stored scale measurements in a list and opens a report screen for a chosen
 * record. loadHistory fetches the page inside the lifecycle coroutine scope and hands the records
 * to the adapter, or shows a toast on failure. Choosing a record caches it, reads the local user
 * profile, maps both into a parcelable report input and launches the report route. When that
 * screen returns an OK result, the list is reloaded.
 */
package com.brivelix.iot.scale.impl.ui.activity

import android.os.Bundle
import android.view.LayoutInflater
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.brivelix.aster.runtime.Aster
import com.brivelix.iot.scale.impl.R
import com.brivelix.iot.scale.impl.data.ScaleMeasurementRepository
import com.brivelix.iot.scale.impl.data.local.ScaleMeasurementLocalReportCache
import com.brivelix.iot.scale.impl.data.local.ScaleUserProfileLocalStore
import com.brivelix.iot.scale.impl.databinding.IotScaleActMeasureHistoryBinding
import com.brivelix.iot.scale.impl.model.domain.ScaleMeasurementRecord
import com.brivelix.iot.scale.impl.report.ScaleMeasureReportInputMapper
import com.brivelix.iot.scale.impl.ui.adapter.ScaleMeasureHistoryAdapter
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch

/**
 * 历史测量记录页。
 */
class ScaleMeasureHistoryActivity : IotScaleRouteActivity<IotScaleActMeasureHistoryBinding>() {
    /**
     * The adapter receives openRecordReport as a function reference and calls it with a record.
     */
    private val historyAdapter = ScaleMeasureHistoryAdapter(::openRecordReport)
    private val measurementRepository = ScaleMeasurementRepository()
    private val reportCache = ScaleMeasurementLocalReportCache()
    /**
     * Registered as a field initializer because activity result launchers must be registered
     * before the activity starts; only RESULT_OK triggers a reload.
     */
    private val reportLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult(),
    ) { result ->
        if (result.resultCode == android.app.Activity.RESULT_OK) {
            loadHistory()
        }
    }

    override fun inflateBinding(layoutInflater: android.view.LayoutInflater) =
        IotScaleActMeasureHistoryBinding.inflate(layoutInflater)

    override fun onBindingCreated(binding: IotScaleActMeasureHistoryBinding, savedInstanceState: Bundle?) {
        setToolbarTitle(R.string.scale_measure_history_title)
        binding.rvHistory.layoutManager = LinearLayoutManager(this)
        binding.rvHistory.adapter = historyAdapter
        loadHistory()
    }

    private fun loadHistory() {
        lifecycleScope.launch {
            // Always requests page 1, so at most HISTORY_PAGE_SIZE records are shown. runCatching
            // also catches coroutine cancellation, which is why the failure branch rethrows
            // CancellationException instead of showing a toast.
            runCatching { measurementRepository.loadMeasurementPage(1, HISTORY_PAGE_SIZE).records }
                .onSuccess { historyAdapter.submitList(it) }
                .onFailure { error ->
                    if (error is CancellationException) throw error
                    // Uses the error's own message unless it is null or blank, otherwise the
                    // generic load-failed string.
                    Toast.makeText(
                        this@ScaleMeasureHistoryActivity,
                        error.message?.takeIf { it.isNotBlank() }
                            ?: getString(R.string.scale_measure_history_load_failed),
                        Toast.LENGTH_SHORT,
                    ).show()
                }
        }
    }

    private fun openRecordReport(record: ScaleMeasurementRecord) {
        lifecycleScope.launch {
            // The record is cached before the route is launched.
            reportCache.save(record)
            val profile = ScaleUserProfileLocalStore.read()
            // Going through reportLauncher routes the report screen's result back to the callback
            // above.
            Aster.build("/iot_scale/report")
                .putParcelable(
                    "scale_report_input",
                    ScaleMeasureReportInputMapper.fromRecord(
                        record,
                        profile.genderMale,
                        ScaleUserProfileLocalStore.getAge(),
                        profile.heightCm,
                    ),
                )
                .launch(this@ScaleMeasureHistoryActivity, reportLauncher)
        }
    }

    companion object {
        /**
         * For example, with 80 stored records the list shows only the 50 on the first page.
         */
        private const val HISTORY_PAGE_SIZE = 50
    }
}
