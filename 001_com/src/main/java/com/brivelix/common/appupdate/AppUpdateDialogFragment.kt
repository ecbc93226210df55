/*
 * Shows an app update prompt as a dialog and takes the user either to an app market or through an
 * in-app APK download to the system installer. The companion's show flattens an AppUpdateInfo and
 * scene into arguments, and onCreate rebuilds them, so a recreated fragment gets the same data
 * back. One field, downloadState, is the shared state: each action changes it and then calls
 * renderState, which redraws progress, status text, the confirm button and cancelability from it.
 * The confirm button dispatches on that state, so the same button starts, retries or installs.
 * Installing needs a non-empty target file and, on Android O and later, the unknown-sources
 * permission.
 */
package com.brivelix.common.appupdate

import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.view.isVisible
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.lifecycleScope
import com.brivelix.common.R
import com.brivelix.common.databinding.CommonDialogAppUpdateBinding
import com.brivelix.quill.Quill
import com.brivelix.quill.QuillLevel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File
import java.util.concurrent.CancellationException

/**
 * App 更新对话框。
 *
 * 负责 UI 渲染与用户动作编排：
 * 1. [show] 仅在 [AppUpdateInfo.shouldShowUpdate] 为真时展示。
 * 2. 应用商店优先时直达外部市场，调起失败再降级到应用内下载。
 * 3. 应用内下载使用固定文件名。
 */
class AppUpdateDialogFragment : DialogFragment() {

    /**
     * Rebuilt from the arguments in onCreate, so they must not be read before it runs.
     */
    private lateinit var updateInfo: AppUpdateInfo
    private lateinit var scene: AppUpdateScene
    private lateinit var downloader: AppUpdateDownloader

    /**
     * Cleared in onDestroy, so renderState does nothing when a late callback arrives after the
     * view is gone.
     */
    private var binding: CommonDialogAppUpdateBinding? = null
    /**
     * Drives every UI decision and is saved in onSaveInstanceState; only some values survive a
     * restore (see onCreate).
     */
    private var downloadState = DownloadUiState.IDLE

    /**
     * Registered as a field initializer because registration must happen before the fragment is
     * created. The result code is ignored; the callback checks the permission again itself.
     */
    private val installPermissionLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) {
        // If permission is granted, the install is retried at once; if not, the state stays
        // WAITING_PERMISSION so the confirm button opens settings again.
        if (AppUpdateInstaller.canRequestPackageInstalls(requireContext())) {
            downloadState = DownloadUiState.READY
            renderState()
            requestInstall()
        } else {
            downloadState = DownloadUiState.WAITING_PERMISSION
            renderState()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        updateInfo = requireArguments().toUpdateInfo()
        scene = requireArguments().toUpdateScene()
        downloader = AppUpdateDownloader(requireContext())
        // A restored DOWNLOADING or READY falls back to IDLE, because the old coroutine was
        // cancelled with the old instance and the user starts over. FAILED and WAITING_PERMISSION
        // are kept. An unknown name also gives IDLE.
        downloadState = savedInstanceState
            ?.getString(STATE_DOWNLOAD_STATE)
            ?.let { runCatching { DownloadUiState.valueOf(it) }.getOrNull() }
            ?.takeIf { it != DownloadUiState.DOWNLOADING && it != DownloadUiState.READY }
            ?: DownloadUiState.IDLE
    }

    /**
     * The binding is created here, and renderState at the end applies any restored state to the
     * fresh views.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val viewBinding = CommonDialogAppUpdateBinding.inflate(layoutInflater)
        binding = viewBinding
        renderUpdateContent(viewBinding)
        viewBinding.commonAppUpdateCancel.setOnClickListener {
            dismissByUser()
        }
        viewBinding.commonAppUpdateConfirm.setOnClickListener {
            onConfirmClicked()
        }
        renderState()

        return AppUpdateContentDialog(requireContext(), viewBinding.root)
    }

    /**
     * During onCreateDialog the dialog property is not yet set, so the cancel flags are applied
     * again here to the real dialog.
     */
    override fun onStart() {
        super.onStart()
        updateDialogCancelability()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putString(STATE_DOWNLOAD_STATE, downloadState.name)
        super.onSaveInstanceState(outState)
    }

    /**
     * Covers back-press cancels. The cancel button goes through dismissByUser instead, and dismiss
     * does not call onCancel, so a dismissal is recorded only once.
     */
    override fun onCancel(dialog: DialogInterface) {
        markOptionalDismissed()
        super.onCancel(dialog)
    }

    override fun onDestroy() {
        binding = null
        super.onDestroy()
    }

    /**
     * Blank server fields fall back to resource strings, and a blank version name shows as "-".
     */
    private fun renderUpdateContent(viewBinding: CommonDialogAppUpdateBinding) {
        viewBinding.commonAppUpdateTitle.text = updateInfo.title.ifBlank {
            getString(R.string.common_app_update_title)
        }
        viewBinding.commonAppUpdateVersion.text = getString(
            R.string.common_app_update_version,
            updateInfo.latestVersionName.ifBlank { "-" }
        )
        viewBinding.commonAppUpdateContent.text = updateInfo.content.ifBlank {
            getString(R.string.common_app_update_default_content)
        }
        viewBinding.commonAppUpdateForceNotice.isVisible =
            updateInfo.upgradeType == AppUpgradeType.FORCE
    }

    /**
     * FAILED retries the download directly and skips the market even when priorityAppStore is set.
     * READY and WAITING_PERMISSION both go through requestInstall, which checks the file and the
     * permission again.
     */
    private fun onConfirmClicked() {
        when (downloadState) {
            DownloadUiState.IDLE -> {
                if (updateInfo.priorityAppStore) {
                    openAppMarket()
                } else {
                    startDownload()
                }
            }

            DownloadUiState.DOWNLOADING -> {
                // 下载中不允许重复触发请求。
            }

            DownloadUiState.FAILED -> startDownload()
            DownloadUiState.READY,
            DownloadUiState.WAITING_PERMISSION -> requestInstall()
        }
    }

    /**
     * If the market activity starts, the state stays IDLE and the dialog stays open. Any exception
     * from startActivity, such as no app handling the URI, falls back to the in-app download.
     */
    private fun openAppMarket() {
        val packageName = requireContext().packageName
        val uri = Uri.parse(AppUpdateManager.marketRoute(packageName))
        runCatching {
            startActivity(Intent(Intent.ACTION_VIEW, uri))
        }.onFailure { throwable ->
            // 商店调起失败时降级到 APK 下载。
            val writers = Quill.selectWriters(QuillLevel.WARN, TAG)
            // Logs only when selectWriters returns writers for this level and tag.
            if (writers.isNotEmpty()) {
                Quill.publish(
                    writers,
                    QuillLevel.WARN,
                    TAG,
                    throwable,
                    "Open app market failed; fall back to apk download.",
                )
            }
            startDownload()
        }
    }

    /**
     * A blank URL fails right away with no network call. The state is set before the launch, so
     * the button is disabled and the dialog is not cancelable while the download runs.
     */
    private fun startDownload() {
        if (updateInfo.updateUrl.isBlank()) {
            showFailure(R.string.common_app_update_url_unavailable)
            return
        }

        downloadState = DownloadUiState.DOWNLOADING
        renderState()

        lifecycleScope.launch {
            try {
                // The progress callback switches to Main.immediate before touching views, so the
                // UI is updated on the main thread whatever thread reports the progress.
                downloader.download(
                    updateInfo.updateUrl,
                    TARGET_FILE_NAME,
                ) { downloadedBytes, totalBytes ->
                    withContext(Dispatchers.Main.immediate) {
                        renderDownloading(downloadedBytes, totalBytes)
                    }
                }
            } catch (throwable: CancellationException) {
                // Cancellation, for example when lifecycleScope is cancelled on destroy, is
                // rethrown rather than shown as a download failure.
                throw throwable
            } catch (throwable: Exception) {
                val writers = Quill.selectWriters(QuillLevel.WARN, TAG)
                if (writers.isNotEmpty()) {
                    Quill.publish(writers, QuillLevel.WARN, TAG, throwable, "App update download failed.")
                }
                showFailure(R.string.common_app_update_download_failed)
                return@launch
            }
            // Only reached when download returned normally; installing follows straight away.
            downloadState = DownloadUiState.READY
            renderState()
            requestInstall()
        }
    }

    /**
     * The byte count is multiplied before dividing to keep precision. For example, 512 of 2048
     * bytes gives 51200 / 2048 = 25. The result is clamped to 0..100 if the downloaded count
     * exceeds the total. A total of zero or less gives null, which means an indeterminate bar and
     * the plain downloading text.
     */
    private fun renderDownloading(downloadedBytes: Long, totalBytes: Long) {
        downloadState = DownloadUiState.DOWNLOADING
        val progress = if (totalBytes > 0) {
            ((downloadedBytes.coerceAtLeast(0L) * 100L) / totalBytes).toInt().coerceIn(0, 100)
        } else {
            null
        }
        renderState(
            progress = progress,
            statusText = if (progress == null) {
                getString(R.string.common_app_update_downloading)
            } else {
                getString(R.string.common_app_update_downloading_progress, progress)
            }
        )
    }

    /**
     * Also reached after a restore in WAITING_PERMISSION, so the file may be missing. A missing or
     * zero-length file turns into FAILED, which lets the user download again.
     */
    private fun requestInstall() {
        val targetFile = downloader.targetFile(TARGET_FILE_NAME)
        if (!targetFile.isFile || targetFile.length() <= 0L) {
            val writers = Quill.selectWriters(QuillLevel.WARN, TAG)
            if (writers.isNotEmpty()) {
                Quill.publish(writers, QuillLevel.WARN, TAG, null, "Downloaded app update file is missing or empty.")
            }
            showFailure(R.string.common_app_update_download_failed)
            return
        }

        // Below O there is no runtime check here, and the installer is launched directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val context = requireContext()
            if (!AppUpdateInstaller.canRequestPackageInstalls(context)) {
                downloadState = DownloadUiState.WAITING_PERMISSION
                renderState()
                // If the settings screen cannot be opened, the state becomes READY with an
                // install-failed message, so confirm tries requestInstall again.
                runCatching {
                    installPermissionLauncher.launch(
                        AppUpdateInstaller.unknownSourceSettingsIntent(context)
                    )
                }.onFailure { throwable ->
                    val writers = Quill.selectWriters(QuillLevel.WARN, TAG)
                    if (writers.isNotEmpty()) {
                        Quill.publish(
                            writers,
                            QuillLevel.WARN,
                            TAG,
                            throwable,
                            "Open unknown source install settings failed.",
                        )
                    }
                    downloadState = DownloadUiState.READY
                    renderState(statusText = getString(R.string.common_app_update_install_failed))
                }
                return
            }
        }

        launchInstaller(targetFile)
    }

    /**
     * An installer failure leaves the state at READY, so pressing confirm retries the install
     * without downloading again.
     */
    private fun launchInstaller(targetFile: File) {
        runCatching {
            AppUpdateInstaller.install(requireContext(), targetFile)
        }.onFailure { throwable ->
            val writers = Quill.selectWriters(QuillLevel.WARN, TAG)
            if (writers.isNotEmpty()) {
                Quill.publish(writers, QuillLevel.WARN, TAG, throwable, "Launch system package installer failed.")
            }
            downloadState = DownloadUiState.READY
            renderState(statusText = getString(R.string.common_app_update_install_failed))
        }
    }

    /**
     * Puts the state into FAILED so the confirm button shows retry; the message given replaces the
     * default failure text.
     */
    private fun showFailure(messageRes: Int) {
        downloadState = DownloadUiState.FAILED
        renderState(statusText = getString(messageRes))
    }

    /**
     * The progress group is hidden only in IDLE, and the bar shows only while DOWNLOADING. The
     * bar's value is written only when progress is known, so an indeterminate update keeps the
     * last value. A non-null statusText overrides the text chosen from the state.
     */
    private fun renderState(progress: Int? = null, statusText: CharSequence? = null) {
        val binding = this.binding ?: return
        val showProgress = downloadState != DownloadUiState.IDLE
        binding.commonAppUpdateProgressGroup.isVisible = showProgress
        binding.commonAppUpdateProgress.isVisible = downloadState == DownloadUiState.DOWNLOADING
        binding.commonAppUpdateProgress.isIndeterminate = downloadState == DownloadUiState.DOWNLOADING && progress == null
        if (progress != null) {
            binding.commonAppUpdateProgress.progress = progress
        }
        binding.commonAppUpdateStatus.text = statusText ?: when (downloadState) {
            DownloadUiState.IDLE -> ""
            DownloadUiState.DOWNLOADING -> getString(R.string.common_app_update_downloading)
            DownloadUiState.FAILED -> getString(R.string.common_app_update_download_failed)
            DownloadUiState.READY -> getString(R.string.common_app_update_ready)
            DownloadUiState.WAITING_PERMISSION -> getString(R.string.common_app_update_install_permission)
        }
        binding.commonAppUpdateConfirm.text = when (downloadState) {
            DownloadUiState.IDLE -> getString(R.string.common_app_update_now)
            DownloadUiState.DOWNLOADING -> getString(R.string.common_app_update_downloading)
            DownloadUiState.FAILED -> getString(R.string.common_app_update_retry)
            DownloadUiState.READY -> getString(R.string.common_app_update_install)
            DownloadUiState.WAITING_PERMISSION -> getString(R.string.common_app_update_install_permission_action)
        }
        binding.commonAppUpdateConfirm.isEnabled = downloadState != DownloadUiState.DOWNLOADING
        updateDialogCancelability()
    }

    /**
     * The dialog is cancelable only when isDialogCloseable(scene) allows it and no download is
     * running. Touching outside never cancels. The cancel button is hidden whenever the dialog is
     * not cancelable.
     */
    private fun updateDialogCancelability() {
        val cancelable = updateInfo.isDialogCloseable(scene) && downloadState != DownloadUiState.DOWNLOADING
        isCancelable = cancelable
        dialog?.setCancelable(cancelable)
        dialog?.setCanceledOnTouchOutside(false)
        binding?.commonAppUpdateCancel?.isVisible = cancelable
    }

    private fun dismissByUser() {
        // Repeats the cancelability rule, so a click that arrives while the button should be
        // hidden still cannot close the dialog.
        if (!updateInfo.isDialogCloseable(scene) || downloadState == DownloadUiState.DOWNLOADING) return
        markOptionalDismissed()
        dismissAllowingStateLoss()
    }

    /**
     * Only OPTIONAL updates are recorded as dismissed; other upgrade types are shown again as
     * usual.
     */
    private fun markOptionalDismissed() {
        if (updateInfo.upgradeType == AppUpgradeType.OPTIONAL) {
            AppUpdateManager.markOptionalDismissed(requireContext(), updateInfo)
        }
    }

    /**
     * Reverses toArguments. -1 and any other negative code become null. Closeable is restored as
     * three states through the has-flag: an absent value gives null, and a present false gives
     * false. An unknown or missing upgrade type becomes NONE.
     */
    private fun Bundle.toUpdateInfo(): AppUpdateInfo {
        return AppUpdateInfo(
            latestVersionCode = getLong(ARG_LATEST_VERSION_CODE, UNKNOWN_VERSION_CODE)
                .takeIf { it >= 0L },
            latestVersionName = getString(ARG_LATEST_VERSION_NAME).orEmpty(),
            title = getString(ARG_TITLE).orEmpty(),
            content = getString(ARG_CONTENT).orEmpty(),
            packageName = getString(ARG_PACKAGE_NAME).orEmpty(),
            packageSize = getString(ARG_PACKAGE_SIZE).orEmpty(),
            updateUrl = getString(ARG_UPDATE_URL).orEmpty(),
            priorityAppStore = getBoolean(ARG_PRIORITY_APP_STORE),
            upgradeType = getString(ARG_UPGRADE_TYPE)
                ?.let { runCatching { AppUpgradeType.valueOf(it) }.getOrNull() }
                ?: AppUpgradeType.NONE,
            closeable = getBoolean(ARG_HAS_CLOSEABLE).takeIf { it }?.let { getBoolean(ARG_CLOSEABLE) },
            minSuggestedVersionCode = getLong(ARG_MIN_SUGGESTED_VERSION_CODE, UNKNOWN_VERSION_CODE)
                .takeIf { it >= 0L },
            minSupportedVersionCode = getLong(ARG_MIN_SUPPORTED_VERSION_CODE, UNKNOWN_VERSION_CODE)
                .takeIf { it >= 0L },
        )
    }

    /**
     * A missing or unknown scene name defaults to SPLASH.
     */
    private fun Bundle.toUpdateScene(): AppUpdateScene {
        return getString(ARG_SCENE)
            ?.let { runCatching { AppUpdateScene.valueOf(it) }.getOrNull() }
            ?: AppUpdateScene.SPLASH
    }

    private enum class DownloadUiState {
        IDLE,
        DOWNLOADING,
        FAILED,
        READY,
        WAITING_PERMISSION,
    }

    companion object {
        /**
         * Used both as the fragment manager tag in show and as the log tag.
         */
        const val TAG = "common_app_update_dialog"

        /**
         * Every download uses this one name, and requestInstall finds the file by the same name
         * through targetFile.
         */
        private const val TARGET_FILE_NAME = "update_tmp.apk"
        private const val STATE_DOWNLOAD_STATE = "download_state"
        /**
         * Marks a missing version code in the Bundle, since getLong cannot store null; real codes
         * are read back only when they are zero or more.
         */
        private const val UNKNOWN_VERSION_CODE = -1L

        private const val ARG_LATEST_VERSION_CODE = "latest_version_code"
        private const val ARG_LATEST_VERSION_NAME = "latest_version_name"
        private const val ARG_TITLE = "title"
        private const val ARG_CONTENT = "content"
        private const val ARG_PACKAGE_NAME = "package_name"
        private const val ARG_PACKAGE_SIZE = "package_size"
        private const val ARG_UPDATE_URL = "update_url"
        private const val ARG_PRIORITY_APP_STORE = "priority_app_store"
        private const val ARG_UPGRADE_TYPE = "upgrade_type"
        private const val ARG_HAS_CLOSEABLE = "has_closeable"
        private const val ARG_CLOSEABLE = "closeable"
        private const val ARG_MIN_SUGGESTED_VERSION_CODE = "min_suggested_version_code"
        private const val ARG_MIN_SUPPORTED_VERSION_CODE = "min_supported_version_code"
        private const val ARG_SCENE = "scene"

        fun show(
            fragmentManager: FragmentManager,
            updateInfo: AppUpdateInfo,
            scene: AppUpdateScene,
        ) {
            // Returns quietly when there is nothing to show, or when the manager has already saved
            // state, because committing a fragment transaction then would throw.
            if (!updateInfo.shouldShowUpdate() || fragmentManager.isStateSaved) return
            AppUpdateDialogFragment().apply {
                arguments = updateInfo.toArguments(scene)
            }.show(fragmentManager, TAG)
        }

        /**
         * Nullable codes are stored as -1, and closeable is split into a presence flag plus a
         * value so that null survives the trip through the Bundle.
         */
        private fun AppUpdateInfo.toArguments(scene: AppUpdateScene): Bundle = Bundle().apply {
            putLong(ARG_LATEST_VERSION_CODE, latestVersionCode ?: UNKNOWN_VERSION_CODE)
            putString(ARG_LATEST_VERSION_NAME, latestVersionName)
            putString(ARG_TITLE, title)
            putString(ARG_CONTENT, content)
            putString(ARG_PACKAGE_NAME, packageName)
            putString(ARG_PACKAGE_SIZE, packageSize)
            putString(ARG_UPDATE_URL, updateUrl)
            putBoolean(ARG_PRIORITY_APP_STORE, priorityAppStore)
            putString(ARG_UPGRADE_TYPE, upgradeType.name)
            putBoolean(ARG_HAS_CLOSEABLE, closeable != null)
            putBoolean(ARG_CLOSEABLE, closeable == true)
            putLong(ARG_MIN_SUGGESTED_VERSION_CODE, minSuggestedVersionCode ?: UNKNOWN_VERSION_CODE)
            putLong(ARG_MIN_SUPPORTED_VERSION_CODE, minSupportedVersionCode ?: UNKNOWN_VERSION_CODE)
            putString(ARG_SCENE, scene.name)
        }
    }
}
