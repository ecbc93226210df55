/*
 * Shows one body-scale measurement report and lets the user delete that measurement, save the
 * report as a gallery image or share it to WeChat. loadReport resolves a ScaleMeasureReportInput
 * and threshold config, builds a ScaleMeasureReportUiModel and hands its rows plus header and
 * footer factories to the RecyclerView adapter. Saving and sharing both go through
 * withCapturedReportBitmap, which draws the RecyclerView to a bitmap; the file writing and
 * JPEG/PNG compression then run on the IO dispatcher. The input and report stored by loadReport
 * are what the health-advice request sends, and a set of flags shared with the overlay callbacks
 * decides whether the advice bubble opens by itself.
 */
package com.brivelix.iot.scale.impl.ui.activity

import android.Manifest
import android.content.ContentValues
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.os.SystemClock
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.brivelix.aster.runtime.Aster
import com.brivelix.common.wechat.CommonWechat
import com.brivelix.iot.scale.api.IotScaleRouteExtras
import com.brivelix.iot.scale.impl.R
import com.brivelix.iot.scale.impl.advice.XiaoyueLoadingPolicy
import com.brivelix.iot.scale.impl.data.ScaleMeasurementRepository
import com.brivelix.iot.scale.impl.data.ScaleReportRepository
import com.brivelix.iot.scale.impl.data.local.ScaleDeviceLocalStore
import com.brivelix.iot.scale.impl.data.local.ScaleMeasurementLocalReportCache
import com.brivelix.iot.scale.impl.data.local.ScaleUserProfileLocalStore
import com.brivelix.iot.scale.impl.databinding.IotScaleActMeasureReportBinding
import com.brivelix.iot.scale.impl.databinding.IotScaleLayoutMeasureReportHeaderBinding
import com.brivelix.iot.scale.impl.model.domain.ScaleHealthAdvice
import com.brivelix.iot.scale.impl.report.ScaleMeasureReportBitmapHelper
import com.brivelix.iot.scale.impl.report.ScaleMeasureReportBuilder
import com.brivelix.iot.scale.impl.report.ScaleMeasureReportInput
import com.brivelix.iot.scale.impl.report.ScaleMeasureReportInputMapper
import com.brivelix.iot.scale.impl.report.ScaleMeasureReportUiModel
import com.brivelix.iot.scale.impl.report.ScaleReportLabel
import com.brivelix.iot.scale.impl.report.ScaleReportThresholdConfig
import com.brivelix.iot.scale.impl.report.ScaleReportThresholdDefaults
import com.brivelix.iot.scale.impl.report.ScaleReportWeightBarBinder
import com.brivelix.iot.scale.impl.ui.ScaleWebNavigator
import com.brivelix.iot.scale.impl.ui.adapter.ScaleMeasureReportMetricAdapter
import com.brivelix.iot.scale.impl.ui.dialog.ScaleReportDeleteConfirmDialog
import com.brivelix.kit.view.share.KitShareSheetDialog
import com.brivelix.quill.Quill
import com.brivelix.quill.QuillLevel
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.util.Locale
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Report screen driven by the binding supplied through IotScaleRouteActivity; its coroutines run
 * in lifecycleScope, so they are cancelled when the activity is destroyed.
 */
class ScaleMeasureReportActivity : IotScaleRouteActivity<IotScaleActMeasureReportBinding>() {

    /**
     * Result of preparing a share: the JPEG written to the cache folder, the bytes read back from
     * that file, and a thumbnail that is null when no quality step fits its byte limit. Because it
     * is a data class with ByteArray fields, generated equals compares the arrays by reference,
     * not by content.
     */
    internal data class WechatShareImage(
        val file: File,
        val imageData: ByteArray,
        val thumbData: ByteArray?
    )

    companion object {
        /**
         * Parcelable key for a ready-made report input; when it is missing, loadReport falls back
         * to a linked or cached measurement.
         */
        const val EXTRA_INPUT: String = "scale_report_input"
        /**
         * Parcelable key for thresholds; when it is missing, loadThresholdConfig fetches them from
         * the repository.
         */
        const val EXTRA_THRESHOLDS: String = "scale_report_thresholds"

        private const val TAG: String = "ScaleMeasureReportActivity"
        private const val WECHAT_SHARE_DIR_NAME: String = "iot_scale_share"
        /**
         * Share JPEG quality ladder: 92, 82, 72, 62, 52. Going below 52 would give 42, which is
         * under the minimum of 50, so the loop makes at most five attempts.
         */
        private const val WECHAT_SHARE_IMAGE_INITIAL_QUALITY: Int = 92
        private const val WECHAT_SHARE_IMAGE_MIN_QUALITY: Int = 50
        private const val WECHAT_SHARE_IMAGE_QUALITY_STEP: Int = 10
        /**
         * 10 * 1024 * 1024 = 10,485,760 bytes, and the bound is inclusive. A zero-length file also
         * counts as not fitting.
         */
        private const val WECHAT_SHARE_IMAGE_MAX_BYTES: Int = 10 * 1024 * 1024
        /**
         * The thumbnail's longer side is scaled down to at most this many pixels and is never
         * scaled up.
         */
        private const val WECHAT_THUMB_MAX_SIZE_PX: Int = 150
        private const val WECHAT_THUMB_MAX_BYTES: Int = 32 * 1024
        /**
         * Thumbnail ladder: 90, 80, 70, 60, 50, 40, 30, which is seven attempts against a limit of
         * 32,768 bytes.
         */
        private const val WECHAT_THUMB_INITIAL_QUALITY: Int = 90
        private const val WECHAT_THUMB_MIN_QUALITY: Int = 30
        private const val WECHAT_THUMB_QUALITY_STEP: Int = 10
        /**
         * Ids given to the share-sheet actions and matched again in its click listener to choose a
         * WeChat scene.
         */
        private const val SHARE_ACTION_WECHAT_SESSION: String = "wechat_session"
        private const val SHARE_ACTION_WECHAT_TIMELINE: String = "wechat_timeline"
    }

    private val metricAdapter: ScaleMeasureReportMetricAdapter = ScaleMeasureReportMetricAdapter()
    private val measurementRepository: ScaleMeasurementRepository = ScaleMeasurementRepository()
    private val reportCache: ScaleMeasurementLocalReportCache = ScaleMeasurementLocalReportCache()
    private val reportRepository: ScaleReportRepository = ScaleReportRepository()
    /**
     * Set together with currentInput only after a successful load. requestHealthAdviceIfNeeded
     * does nothing while either of them is null.
     */
    private var currentReport: ScaleMeasureReportUiModel? = null
    private var currentInput: ScaleMeasureReportInput? = null
    /**
     * Last advice that loaded successfully. It is reset to null when a request fails, and the
     * assistant-click and action-click callbacks read it.
     */
    private var cachedHealthAdvice: ScaleHealthAdvice? = null
    /**
     * Set when the user closes the advice bubble, so advice that arrives later is shown collapsed.
     * An assistant click clears it again.
     */
    private var suppressAdviceAutoShow: Boolean = false
    private var adviceRequestRunning: Boolean = false
    /**
     * Stops a second delete while one is in flight. It is reset only on failure, because success
     * finishes the activity.
     */
    private var deletingMeasurement: Boolean = false
    /**
     * Registered as a field initializer because registerForActivityResult must be called before
     * the activity reaches STARTED.
     */
    private val storagePermissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { granted ->
        if (granted) {
            saveReportImage()
        } else {
            Toast.makeText(this, R.string.scale_report_export_fail, Toast.LENGTH_SHORT).show()
        }
    }

    override fun inflateBinding(layoutInflater: LayoutInflater): IotScaleActMeasureReportBinding {
        return IotScaleActMeasureReportBinding.inflate(layoutInflater)
    }

    override fun onBindingCreated(binding: IotScaleActMeasureReportBinding, savedInstanceState: Bundle?) {
        setToolbarTitle(R.string.scale_report_title)
        binding.rvMetrics.layoutManager = LinearLayoutManager(this)
        binding.rvMetrics.adapter = metricAdapter
        // The buttons are looked up by id inside the included bottom-bar layout.
        binding.bottomBar.root.findViewById<View>(R.id.btn_save_image).setOnClickListener {
            ensureStoragePermissionThenSave()
        }
        binding.bottomBar.root.findViewById<View>(R.id.btn_wechat_share).setOnClickListener {
            showReportShareSheet()
        }
        setupXiaoyueOverlay()
        loadReport()
    }

    override fun onDestroy() {
        // Closes the delete-confirm dialog opened from setupDeleteAction before the activity goes
        // away.
        ScaleReportDeleteConfirmDialog.dismiss()
        super.onDestroy()
    }

    private fun loadReport() {
        lifecycleScope.launch {
            // An input passed by the caller takes precedence, then the measurement a report link
            // names. Without one, the latest cached measurement is rebuilt with the locally stored
            // profile. With neither, the screen closes.
            val input = readParcelableExtra<ScaleMeasureReportInput>(EXTRA_INPUT) ?: linkedReportInput() ?: cachedReportInput()
            if (input == null) {
                Toast.makeText(this@ScaleMeasureReportActivity, R.string.scale_report_no_data, Toast.LENGTH_SHORT).show()
                finish()
                return@launch
            }
            // A threshold failure never blocks the report, because loadThresholdConfig falls back
            // to an empty config.
            val config = readParcelableExtra<ScaleReportThresholdConfig>(EXTRA_THRESHOLDS) ?: loadThresholdConfig(input)
            val report = ScaleMeasureReportBuilder.build(input, config)
            currentInput = input
            currentReport = report
            // Toolbar delete is offered only for inputs that carry a positive measurement id.
            setupDeleteAction(input.measurementId)
            bindReportUi(report)
            // Must run after currentInput and currentReport are assigned, since it reads both.
            requestHealthAdviceIfNeeded()
        }
    }

    /** The record of a report link's measurement_id, found in the first history page and cached as the history page does. */
    private suspend fun linkedReportInput(): ScaleMeasureReportInput? {
        // A missing extra reads as 0L, and any non-positive id means there is no link, so
        // loadReport moves on to cachedReportInput.
        val measurementId = intent.getLongExtra(IotScaleRouteExtras.MEASUREMENT_ID, 0L).takeIf { it > 0L } ?: return null
        // Only the first page of 50 records is searched. An older measurement, or a load that
        // throws, gives null, and the cached input is used instead.
        val record = runCatching { measurementRepository.loadMeasurementPage(1, 50).records.firstOrNull { it.id == measurementId } }
            .getOrNull() ?: return null
        // The record is stored first and then mapped through cachedReportInput, so linked and
        // cached reports share the same mapping and the profile values it adds.
        reportCache.save(record)
        return cachedReportInput()
    }

    private suspend fun cachedReportInput(): ScaleMeasureReportInput? {
        // Gender, age and height come from the locally stored profile rather than from the
        // measurement record; age comes from its own getAge call.
        val snapshot = reportCache.readLatest() ?: return null
        val userProfile = ScaleUserProfileLocalStore.read()
        return ScaleMeasureReportInputMapper.fromRecord(
            record = snapshot,
            genderMale = userProfile.genderMale,
            age = ScaleUserProfileLocalStore.getAge(),
            heightCm = userProfile.heightCm
        )
    }

    /**
     * The BMR standard is estimated locally from the input and passed to the repository as
     * bmrStandard. Any exception, whether from the estimate or from the load, yields
     * ScaleReportThresholdConfig.empty().
     */
    private suspend fun loadThresholdConfig(input: ScaleMeasureReportInput): ScaleReportThresholdConfig {
        return runCatching {
            val bmrFallback = ScaleReportThresholdDefaults.estimateBmrStandard(
                genderMale = input.genderMale,
                age = input.age,
                heightCm = input.heightCm,
                weightKg = input.weightKg
            )
            reportRepository.loadThresholdConfig(
                genderMale = input.genderMale,
                age = input.age,
                weightKg = input.weightKg,
                bmrStandard = bmrFallback
            )
        }.getOrElse {
            ScaleReportThresholdConfig.empty()
        }
    }

    private fun setupDeleteAction(measurementId: Long?) {
        val id = measurementId?.takeIf { it > 0L } ?: return
        setToolbarRightText(R.string.scale_report_delete, R.color.comm_red) {
            ScaleReportDeleteConfirmDialog.show(this) {
                deleteMeasurement(id)
            }
        }
    }

    /**
     * Shows a loading indicator, deletes on the server, then either finishes with RESULT_OK or
     * re-enables deletion and shows a toast.
     */
    private fun deleteMeasurement(measurementId: Long) {
        if (deletingMeasurement) {
            return
        }
        deletingMeasurement = true
        showRequestLoading()
        lifecycleScope.launch {
            val error = runCatching {
                val deleted = measurementRepository.deleteMeasurement(measurementId)
                // A false result is turned into an exception carrying the localized failure text,
                // so both kinds of failure end up in the error branch.
                if (!deleted) {
                    error(getString(R.string.scale_report_delete_fail))
                }
            }.exceptionOrNull()
            // Cancellation is rethrown so that a destroyed screen neither shows a toast nor
            // changes state.
            if (error is CancellationException) throw error
            dismissRequestLoading()
            if (error == null) {
                Toast.makeText(
                    this@ScaleMeasureReportActivity,
                    R.string.scale_report_delete_success,
                    Toast.LENGTH_SHORT
                ).show()
                // RESULT_OK tells the caller that the measurement no longer exists.
                setResult(RESULT_OK)
                finish()
            } else {
                deletingMeasurement = false
                Toast.makeText(
                    this@ScaleMeasureReportActivity,
                    error.message?.takeIf { it.isNotBlank() } ?: getString(R.string.scale_report_delete_fail),
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
    }

    /**
     * The header and footer are built by factories that the adapter calls with its parent, and the
     * header lambda captures this report.
     */
    private fun bindReportUi(report: ScaleMeasureReportUiModel) {
        metricAdapter.setHeaderViewFactory { parent ->
            createReportHeaderView(parent, report)
        }
        metricAdapter.setFooterViewFactory { parent ->
            createReportFooterView(parent)
        }
        metricAdapter.submitReportRows(report.metrics)
    }

    private fun createReportHeaderView(parent: ViewGroup, report: ScaleMeasureReportUiModel): View {
        val binding = IotScaleLayoutMeasureReportHeaderBinding.inflate(layoutInflater, parent, false)
        binding.tvHeroBodyFatValue.text = report.bodyFatValueText
        // A value text of "--" means there is no body-fat value, so the unit is hidden next to it.
        binding.tvHeroBodyFatUnit.visibility = if (report.bodyFatValueText == "--") {
            View.GONE
        } else {
            View.VISIBLE
        }
        bindHeaderLabel(binding.tvHeroBodyFatLabel, report.bodyFatLabel, report.bodyFatLabelText)
        binding.tvHeroBodyFatRange.text = report.bodyFatNormalRangeText.orEmpty()
        binding.tvHeroBodyFatRange.visibility = visibleIf(report.bodyFatNormalRangeText)
        binding.tvHeroBmiValue.text = report.bmiValueText
        bindHeaderLabel(binding.tvHeroBmiLabel, report.bmiLabel, report.bmiLabelText)
        binding.tvHeroBmiRange.text = report.bmiNormalRangeText.orEmpty()
        binding.tvHeroBmiRange.visibility = visibleIf(report.bmiNormalRangeText)
        // Only a real score is put into the format string; the "--" placeholder is shown as it is.
        binding.tvHeroHealthScore.text = if (report.healthScoreText == "--") {
            report.healthScoreText
        } else {
            getString(R.string.scale_report_health_score_format, report.healthScoreText)
        }
        ScaleReportWeightBarBinder.bind(binding.weightBar.root, report.weightBar)
        return binding.root
    }

    private fun createReportFooterView(parent: ViewGroup): View {
        return layoutInflater.inflate(R.layout.iot_scale_layout_measure_report_disclaimer, parent, false)
    }

    /**
     * A null label hides the chip; otherwise the text, background and text colour are all taken
     * from the label.
     */
    private fun bindHeaderLabel(view: TextView, label: ScaleReportLabel?, labelText: String?) {
        if (label == null) {
            view.visibility = View.GONE
            return
        }
        view.visibility = View.VISIBLE
        view.text = labelText.orEmpty()
        view.setBackgroundResource(headerLabelBackground(label))
        view.setTextColor(ContextCompat.getColor(this, headerLabelTextColor(label)))
    }

    /**
     * Below Android Q (API 29) the legacy write permission is requested first, and the launcher
     * callback calls saveReportImage once it is granted. On Q and later the save goes ahead
     * directly.
     */
    private fun ensureStoragePermissionThenSave() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q &&
            ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
            PackageManager.PERMISSION_GRANTED
        ) {
            storagePermissionLauncher.launch(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            return
        }
        saveReportImage()
    }

    /**
     * Capture runs on the main thread and the PNG write runs on IO. The toast comes after
     * withContext returns, back on lifecycleScope's main dispatcher.
     */
    private fun saveReportImage() {
        withCapturedReportBitmap(
            onEmpty = {
                Toast.makeText(this, R.string.scale_report_no_data, Toast.LENGTH_SHORT).show()
            },
            onCaptureFail = {
                Toast.makeText(this, R.string.scale_report_export_fail, Toast.LENGTH_SHORT).show()
            },
            onBitmap = { bitmap ->
                lifecycleScope.launch {
                    val saved = withContext(Dispatchers.IO) {
                        saveBitmapToGallery(bitmap)
                    }
                    Toast.makeText(
                        this@ScaleMeasureReportActivity,
                        if (saved) R.string.scale_report_export_success else R.string.scale_report_export_fail,
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
        )
    }

    /**
     * With dismiss-on-click turned off, the listener dismisses the sheet itself on every path,
     * including the one for unknown ids.
     */
    private fun showReportShareSheet() {
        KitShareSheetDialog.Builder(this)
            .setTitle(getString(R.string.scale_report_share_title))
            .setDismissOnActionClick(false)
            .addAction(
                KitShareSheetDialog.ShareAction(
                    id = SHARE_ACTION_WECHAT_SESSION,
                    text = getString(R.string.scale_report_share_wechat_session),
                    iconResId = R.drawable.iot_scale_ic_share_wechat
                )
            )
            .addAction(
                KitShareSheetDialog.ShareAction(
                    id = SHARE_ACTION_WECHAT_TIMELINE,
                    text = getString(R.string.scale_report_share_wechat_timeline),
                    iconResId = R.drawable.iot_scale_ic_share_moments
                )
            )
            .setOnActionClickListener { dialog, action ->
                val scene = when (action.id) {
                    SHARE_ACTION_WECHAT_SESSION -> CommonWechat.ShareScene.SESSION
                    SHARE_ACTION_WECHAT_TIMELINE -> CommonWechat.ShareScene.TIMELINE
                    else -> {
                        Quill.publishMessage(QuillLevel.WARN, TAG) { "Ignore unknown share action id=${action.id}." }
                        dialog.dismiss()
                        return@setOnActionClickListener
                    }
                }
                Quill.publishMessage(QuillLevel.INFO, TAG) {
                    "Report share action clicked, actionId=${action.id}, scene=${scene.name}."
                }
                dialog.dismiss()
                // Posting moves the share to a later main-thread message, after the dismiss call
                // on the sheet has run.
                binding.root.post {
                    shareReportImageToWechat(scene)
                }
            }
            .show()
    }

    /**
     * Checks the SDK is initialized, then that the app is installed, and only then captures the
     * report. Each failure logs a warning and shows the share-fail toast.
     */
    private fun shareReportImageToWechat(scene: CommonWechat.ShareScene) {
        if (!CommonWechat.isInitialized()) {
            Quill.publishMessage(QuillLevel.WARN, TAG) {
                "Wechat share skipped because sdk is not initialized, scene=${scene.name}."
            }
            Toast.makeText(this, R.string.scale_report_share_fail, Toast.LENGTH_SHORT).show()
            return
        }
        if (!CommonWechat.isInstalled()) {
            Quill.publishMessage(QuillLevel.WARN, TAG) {
                "Wechat share skipped because wechat is not installed, scene=${scene.name}."
            }
            Toast.makeText(this, R.string.scale_report_share_fail, Toast.LENGTH_SHORT).show()
            return
        }
        withCapturedReportBitmap(
            onEmpty = {
                Quill.publishMessage(QuillLevel.WARN, TAG) {
                    "Wechat share skipped because report data is empty, scene=${scene.name}."
                }
                Toast.makeText(this, R.string.scale_report_no_data, Toast.LENGTH_SHORT).show()
            },
            onCaptureFail = {
                Quill.publishMessage(QuillLevel.ERROR, TAG) {
                    "Wechat share skipped because report bitmap capture failed, scene=${scene.name}."
                }
                Toast.makeText(this, R.string.scale_report_share_fail, Toast.LENGTH_SHORT).show()
            },
            onBitmap = { bitmap ->
                lifecycleScope.launch {
                    // Compression runs on IO. A null result means the file could not be written or
                    // read back.
                    val shareImage = withContext(Dispatchers.IO) {
                        createWechatShareImage(bitmap)
                    }
                    if (shareImage == null) {
                        Toast.makeText(
                            this@ScaleMeasureReportActivity,
                            R.string.scale_report_share_fail,
                            Toast.LENGTH_SHORT
                        ).show()
                        return@launch
                    }
                    // Only the image bytes and thumbnail go to the SDK; the file stays in the
                    // cache folder until the next share clears it.
                    CommonWechat.shareImage(CommonWechat.ImageShareRequest(shareImage.imageData, thumbData = shareImage.thumbData, scene = scene))
                }
            }
        )
    }

    /**
     * Calls exactly one callback: onEmpty for an empty adapter, onCaptureFail when the helper
     * returns null, otherwise onBitmap. If capture was deferred and the activity is no longer
     * alive by then, none of them is called.
     */
    private fun withCapturedReportBitmap(
        onEmpty: () -> Unit,
        onCaptureFail: () -> Unit,
        onBitmap: (Bitmap) -> Unit
    ) {
        if (metricAdapter.itemCount == 0) {
            Quill.publishMessage(QuillLevel.WARN, TAG) {
                "Report bitmap capture skipped because adapter is empty."
            }
            onEmpty()
            return
        }
        val recyclerView = binding.rvMetrics
        val captureNow = captureNow@{
            if (!isActivityAlive()) {
                Quill.publishMessage(QuillLevel.WARN, TAG) {
                    "Report bitmap capture aborted because activity is not alive."
                }
                return@captureNow
            }
            val bitmap = ScaleMeasureReportBitmapHelper.captureRecyclerView(recyclerView)
            if (bitmap == null) {
                Quill.publishMessage(QuillLevel.ERROR, TAG) {
                    "Report bitmap capture failed, width=${recyclerView.width}, height=${recyclerView.height}, itemCount=${metricAdapter.itemCount}."
                }
                onCaptureFail()
            } else {
                onBitmap(bitmap)
            }
        }
        // A width of zero means the RecyclerView has not been laid out yet, so the capture waits
        // for a posted message.
        if (recyclerView.width > 0) {
            captureNow()
        } else {
            Quill.publishMessage(QuillLevel.WARN, TAG) {
                "Report bitmap capture deferred until RecyclerView is laid out."
            }
            recyclerView.post {
                captureNow()
            }
        }
    }

    /**
     * Called on IO. Returns false when MediaStore refuses the insert or when opening, compressing
     * or publishing fails. The display name is the format string filled with the current epoch
     * milliseconds.
     */
    internal fun saveBitmapToGallery(bitmap: Bitmap): Boolean {
        val resolver = contentResolver
        val displayName = getString(R.string.scale_report_image_name_format, System.currentTimeMillis())
        val values = ContentValues()
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, displayName)
        values.put(MediaStore.MediaColumns.MIME_TYPE, "image/png")
        // From Android Q the row is placed through RELATIVE_PATH and marked pending, which hides
        // it from other apps until the write is finished.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, "Pictures/YueHome")
            values.put(MediaStore.MediaColumns.IS_PENDING, 1)
        }
        val uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values) ?: return false
        return runCatching {
            val stream = resolver.openOutputStream(uri)
                ?: throw IOException("Scale report image output stream is null.")
            // use closes the stream even when compress fails and the error is thrown.
            stream.use { output ->
                if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, output)) {
                    error("Scale report bitmap compress failed.")
                }
            }
            // Clearing IS_PENDING makes the finished image visible in the gallery.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                values.clear()
                values.put(MediaStore.MediaColumns.IS_PENDING, 0)
                resolver.update(uri, values, null, null)
            }
            true
        }.getOrElse {
            // Remove the half-written gallery entry.
            resolver.delete(uri, null, null)
            false
        }
    }

    /**
     * Returns null when writing or reading back the JPEG fails. A missing thumbnail alone does not
     * cancel the share.
     */
    internal fun createWechatShareImage(bitmap: Bitmap): WechatShareImage? {
        val preparedFile = writeShareBitmap(bitmap) ?: return null
        val imageData = runCatching { preparedFile.readBytes() }.getOrNull() ?: return null
        return WechatShareImage(
            file = preparedFile,
            imageData = imageData,
            thumbData = createWechatThumbData(bitmap)
        )
    }

    /**
     * Writes the bitmap as a JPEG in the cache share folder and returns it, or null on any
     * exception or a zero-length result.
     */
    private fun writeShareBitmap(bitmap: Bitmap): File? {
        return runCatching {
            val shareDirectory = File(cacheDir, WECHAT_SHARE_DIR_NAME)
            if (!shareDirectory.exists()) {
                shareDirectory.mkdirs()
            }
            // Earlier share images are removed, so only the newest one stays in the cache folder.
            shareDirectory.listFiles()?.forEach { it.delete() }
            val shareFile = File(shareDirectory, "scale_report_${System.currentTimeMillis()}.jpg")
            var quality = WECHAT_SHARE_IMAGE_INITIAL_QUALITY
            // Lower the JPEG quality step by step until the file fits the share size limit.
            do {
                shareFile.outputStream().use { output ->
                    val compressed = bitmap.compress(Bitmap.CompressFormat.JPEG, quality, output)
                    if (!compressed) {
                        error("Scale report share bitmap compress failed.")
                    }
                }
                // For example, a 12 MB file at quality 92 triggers another pass at 82, while an
                // empty file also forces a retry.
                val needCompressMore = shareFile.length() !in 1..WECHAT_SHARE_IMAGE_MAX_BYTES.toLong()
                quality -= WECHAT_SHARE_IMAGE_QUALITY_STEP
            } while (needCompressMore && quality >= WECHAT_SHARE_IMAGE_MIN_QUALITY)
            // Once the ladder is used up, an oversized file is only logged, and it is still
            // returned below.
            if (shareFile.length() !in 1..WECHAT_SHARE_IMAGE_MAX_BYTES.toLong()) {
                Quill.publishMessage(QuillLevel.WARN, TAG) {
                    "Wechat share bitmap is still large after compression, fileSize=${shareFile.length()}."
                }
            }
            shareFile.takeIf { it.length() > 0 }
        }.getOrElse {
            Quill.publishThrowable(QuillLevel.ERROR, it, TAG) { "Write wechat share bitmap failed." }
            null
        }
    }

    /**
     * Scales the bitmap so that neither side exceeds 150 px, then compresses it. Returns null for
     * non-positive dimensions or when no quality fits.
     */
    private fun createWechatThumbData(bitmap: Bitmap): ByteArray? {
        val bitmapWidth = bitmap.width
        val bitmapHeight = bitmap.height
        if (bitmapWidth <= 0 || bitmapHeight <= 0) {
            Quill.publishMessage(QuillLevel.WARN, TAG) {
                "Wechat share thumb skipped because bitmap size is invalid, width=$bitmapWidth, height=$bitmapHeight."
            }
            return null
        }
        // Example: 1080x4000 gives min(0.139, 0.0375, 1) = 0.0375, so the target is 40x150. The 1f
        // cap keeps a 100x120 bitmap at its own size.
        val ratio = minOf(
            WECHAT_THUMB_MAX_SIZE_PX.toFloat() / bitmapWidth.toFloat(),
            WECHAT_THUMB_MAX_SIZE_PX.toFloat() / bitmapHeight.toFloat(),
            1f
        )
        val targetWidth = (bitmapWidth * ratio).toInt().coerceAtLeast(1)
        val targetHeight = (bitmapHeight * ratio).toInt().coerceAtLeast(1)
        // Same size means no copy is made, so the caller's bitmap is compressed directly.
        val scaledBitmap = if (targetWidth == bitmapWidth && targetHeight == bitmapHeight) {
            bitmap
        } else {
            Bitmap.createScaledBitmap(bitmap, targetWidth, targetHeight, true)
        }
        return try {
            compressWechatThumbData(scaledBitmap)
        } finally {
            // Only the scaled copy made here is recycled; the captured bitmap is still used by the
            // caller.
            if (scaledBitmap !== bitmap) {
                scaledBitmap.recycle()
            }
        }
    }

    /**
     * Tries qualities from 90 down to 30 in steps of 10 and returns the first output that is
     * non-empty, compressed successfully and at most 32 KiB.
     */
    private fun compressWechatThumbData(bitmap: Bitmap): ByteArray? {
        var quality = WECHAT_THUMB_INITIAL_QUALITY
        while (quality >= WECHAT_THUMB_MIN_QUALITY) {
            val output = ByteArrayOutputStream()
            val compressed = bitmap.compress(Bitmap.CompressFormat.JPEG, quality, output)
            val bytes = output.toByteArray()
            if (compressed && bytes.isNotEmpty() && bytes.size <= WECHAT_THUMB_MAX_BYTES) {
                return bytes
            }
            quality -= WECHAT_THUMB_QUALITY_STEP
        }
        Quill.publishMessage(QuillLevel.WARN, TAG) {
            "Wechat share thumb compression failed, bitmapSize=${bitmap.width}x${bitmap.height}."
        }
        return null
    }

    /**
     * Links the advice overlay to the flags and cached advice shared with
     * requestHealthAdviceIfNeeded.
     */
    private fun setupXiaoyueOverlay() {
        // Posted so that the bottom bar's height is read after layout, when it is no longer zero.
        binding.bottomBar.root.post {
            if (!isActivityAlive()) {
                return@post
            }
            binding.xiaoyueOverlay.setAvoidBottomHeight(binding.bottomBar.root.height)
        }
        binding.xiaoyueOverlay.onBubbleClosed = {
            suppressAdviceAutoShow = true
        }
        // Clicks are ignored while a request runs. Otherwise cached advice is reopened, or a new
        // request is started when there is none.
        binding.xiaoyueOverlay.onAssistantClick = onAssistantClick@{
            if (adviceRequestRunning) {
                return@onAssistantClick
            }
            val advice = cachedHealthAdvice
            if (advice == null) {
                suppressAdviceAutoShow = false
                requestHealthAdviceIfNeeded()
            } else {
                suppressAdviceAutoShow = false
                binding.xiaoyueOverlay.showAdvice(advice)
            }
        }
        // Action clicks pass whatever advice is cached, even null, to handleHealthAdviceAction.
        binding.xiaoyueOverlay.onActionClick = {
            handleHealthAdviceAction(cachedHealthAdvice)
        }
    }

    /**
     * Starts at most one advice request at a time, using the input and report stored by
     * loadReport.
     */
    private fun requestHealthAdviceIfNeeded() {
        if (adviceRequestRunning) {
            return
        }
        val input = currentInput ?: return
        val report = currentReport ?: return
        adviceRequestRunning = true
        val loadingStartedAt = SystemClock.elapsedRealtime()
        binding.xiaoyueOverlay.showLoading()
        lifecycleScope.launch {
            try {
                val advice = runCatching {
                    measurementRepository.evaluateHealthAdvice(input, report)
                }.getOrNull()
                if (advice != null) {
                    cachedHealthAdvice = advice
                    // The loader policy may require the loading state to stay up for a minimum
                    // time; only the part not yet elapsed is waited out.
                    val remainingDelay = XiaoyueLoadingPolicy.remainingSuccessDelayMillis(
                        loadingStartedAtMillis = loadingStartedAt,
                        nowMillis = SystemClock.elapsedRealtime()
                    )
                    if (remainingDelay > 0L) {
                        delay(remainingDelay)
                    }
                    // If the user closed the bubble during loading, the advice is kept but shown
                    // collapsed.
                    if (suppressAdviceAutoShow) {
                        binding.xiaoyueOverlay.showClosed(advice)
                    } else {
                        binding.xiaoyueOverlay.showAdvice(advice)
                    }
                } else {
                    // On failure the cache is cleared and the overlay is hidden, so the next
                    // assistant click starts a new request.
                    cachedHealthAdvice = null
                    binding.xiaoyueOverlay.hide()
                }
            } finally {
                // The flag is reset in finally, so a cancelled or failed request never leaves it
                // stuck at true.
                adviceRequestRunning = false
            }
        }
    }

    /**
     * The overlay is always collapsed first. The action type is then matched case-insensitively
     * using Locale.US, and an unknown or null type does nothing more.
     */
    private fun handleHealthAdviceAction(advice: ScaleHealthAdvice?) {
        if (advice == null) {
            binding.xiaoyueOverlay.showClosed(null)
            return
        }
        binding.xiaoyueOverlay.showClosed(advice)
        when (advice.actionType?.uppercase(Locale.US)) {
            "PROFILE" -> Aster.build("/iot_scale/user_profile")
                .putBoolean("extra_edit_only", true)
                .navigate(this)
            "REMEASURE" -> startRemeasureIfDeviceBound()
            "CONTENT_WARNING", "CONTENT_ATTENTION" -> openHealthAdviceUrl(advice)
        }
    }

    /**
     * Opens the weighing screen only when a bound device is stored locally; otherwise a toast says
     * there is none.
     */
    private fun startRemeasureIfDeviceBound() {
        lifecycleScope.launch {
            val device = ScaleDeviceLocalStore.read()
            if (device == null) {
                Toast.makeText(
                    this@ScaleMeasureReportActivity,
                    R.string.scale_measure_no_bound_device,
                    Toast.LENGTH_SHORT
                ).show()
                return@launch
            }
            navigate("/iot_scale/weighing")
        }
    }

    /**
     * A null or blank jumpUrl does nothing. A blank landing title is passed as null, and any
     * exception from the navigator shows a toast.
     */
    private fun openHealthAdviceUrl(advice: ScaleHealthAdvice) {
        val jumpUrl = advice.jumpUrl?.takeIf { it.isNotBlank() } ?: return
        runCatching {
            ScaleWebNavigator.openCenterPage(
                context = this,
                url = jumpUrl,
                title = advice.landingTitle?.takeIf { it.isNotBlank() }
            )
        }.onFailure {
            Toast.makeText(this, R.string.scale_xiaoyue_open_failed, Toast.LENGTH_SHORT).show()
        }
    }

    private fun visibleIf(text: String?): Int {
        return if (text.isNullOrBlank()) View.GONE else View.VISIBLE
    }

    /**
     * The when has no else branch, so adding a ScaleReportLabel entry stops compilation here until
     * it is given a background.
     */
    private fun headerLabelBackground(label: ScaleReportLabel): Int {
        return when (label) {
            ScaleReportLabel.STANDARD,
            ScaleReportLabel.COMPLIANT -> R.drawable.iot_scale_bg_report_label_blue
            ScaleReportLabel.ALERT -> R.drawable.iot_scale_bg_report_label_orange
            ScaleReportLabel.EXCELLENT,
            ScaleReportLabel.GREAT,
            ScaleReportLabel.SUFFICIENT,
            ScaleReportLabel.GOOD -> R.drawable.iot_scale_bg_report_label_light_blue
            ScaleReportLabel.HIGH,
            ScaleReportLabel.OVERWEIGHT,
            ScaleReportLabel.OBESE -> R.drawable.iot_scale_bg_report_label_yellow
            ScaleReportLabel.LOW,
            ScaleReportLabel.INSUFFICIENT,
            ScaleReportLabel.THIN,
            ScaleReportLabel.FAIR,
            ScaleReportLabel.POOR -> R.drawable.iot_scale_bg_report_label_gray
        }
    }

    /**
     * Uses the same grouping as headerLabelBackground, so text colour and background stay paired
     * for each label.
     */
    private fun headerLabelTextColor(label: ScaleReportLabel): Int {
        return when (label) {
            ScaleReportLabel.STANDARD,
            ScaleReportLabel.COMPLIANT -> R.color.scale_report_label_blue_text
            ScaleReportLabel.ALERT -> R.color.scale_report_label_orange_text
            ScaleReportLabel.EXCELLENT,
            ScaleReportLabel.GREAT,
            ScaleReportLabel.SUFFICIENT,
            ScaleReportLabel.GOOD -> R.color.scale_report_label_light_blue_text
            ScaleReportLabel.HIGH,
            ScaleReportLabel.OVERWEIGHT,
            ScaleReportLabel.OBESE -> R.color.scale_report_label_yellow_text
            ScaleReportLabel.LOW,
            ScaleReportLabel.INSUFFICIENT,
            ScaleReportLabel.THIN,
            ScaleReportLabel.FAIR,
            ScaleReportLabel.POOR -> R.color.scale_report_label_gray_text
        }
    }

    /**
     * On Android 13 (TIRAMISU) and later the typed overload is used. Older versions use the
     * untyped call with a safe cast, so a value of the wrong type reads as null.
     */
    private inline fun <reified T : Parcelable> readParcelableExtra(key: String): T? {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            intent.getParcelableExtra(key, T::class.java)
        } else {
            @Suppress("DEPRECATION")
            intent.getParcelableExtra(key) as? T
        }
    }
}
