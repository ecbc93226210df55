/*
 * Configures the TBS/X5 web kernel during app startup. It turns off TBS device-information access,
 * gives non-main processes their own WebView data directory, and in the main process either
 * pre-initializes X5 directly or first downloads a core file and installs it. preInitX5 and
 * installLocalX5Core apply the same chain of checks: main process, API level at most 33, local
 * install enabled, canLoadX5 false, and a non-blank URL. The download runs on one background
 * thread and falls back to preInitX5View on failure, while the registered TbsListener's
 * onInstallFinish also calls preInitX5View. Three AtomicBooleans make preInit, the download and
 * the view pre-init each run at most once per process.
 */
package com.brivelix.web.init

import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.os.Build
import android.os.Process
import android.webkit.WebView
import com.brivelix.quill.Quill
import com.brivelix.quill.QuillLevel
import com.tencent.smtt.sdk.QbSdk
import com.tencent.smtt.sdk.TbsListener
import com.tencent.smtt.sdk.TbsPrivacyAccess
import java.io.File
import java.io.FileOutputStream
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

/**
 * 在 Application 初始化阶段统一配置 X5 相关能力。
 *
 * 提供：
 * 1. 关闭 TBS 隐私敏感接口。
 * 2. 在子进程设置 WebView data directory suffix。
 * 3. 只在 Android 13 及以下且配置了下载地址时尝试本地 X5 核心安装。
 * 4. 初始化 X5 内核。
 */
object BrivelixWebKernelInitializer {
    private const val TAG = "BrivelixWebKernelInitializer"
    /**
     * Lets only the first preInitX5 call per process proceed; it is never reset, so a later call
     * with a different config is ignored.
     */
    private val preInitStarted = AtomicBoolean(false)
    /**
     * Several paths reach preInitX5View (gate fallbacks, the install listener, a failed download),
     * and this flag makes QbSdk.preInit run only once even if more than one of them fires.
     */
    private val x5ViewPreInitStarted = AtomicBoolean(false)
    /**
     * Set before the download starts and never reset, so after a failed download a later
     * installLocalX5Core call in the same process does not retry.
     */
    private val localCoreInstallStarted = AtomicBoolean(false)
    /**
     * One worker with an unbounded queue keeps downloads serialized; allowing core timeout lets
     * the thread end after 30 seconds idle, so no thread stays alive between uses.
     */
    private val localCoreInstallExecutor = ThreadPoolExecutor(
        1,
        1,
        30L,
        TimeUnit.SECONDS,
        LinkedBlockingQueue()
    ).apply {
        allowCoreThreadTimeOut(true)
    }
    /**
     * Only 2xx codes count as success; a redirect HttpURLConnection does not follow, such as
     * between http and https, surfaces as a 3xx code and fails the download.
     */
    private val HTTP_SUCCESS_RANGE = 200..299

    private const val DEFAULT_X5_CORE_VERSION = 46514
    private const val DEFAULT_X5_CORE_32_FILE_NAME = "tbs_core_046514_32.tbs"
    private const val DEFAULT_X5_CORE_64_FILE_NAME = "tbs_core_046514_64.tbs"
    private const val DEFAULT_X5_CORE_DIRECTORY_NAME = "tbs"
    /**
     * Used for both the connect and read timeouts, in milliseconds; a stall longer than 15 s
     * throws and triggers the fallback pre-init.
     */
    private const val DOWNLOAD_TIMEOUT_MILLIS = 15_000
    private const val DOWNLOAD_BUFFER_SIZE = 8_192

    /**
     * X5 本地核心安装配置。
     *
     * 注意：xx.tbs 不内置在 APK 安装包里，在 APP 运行时下载。
     *
     * @param enableLocalCoreInstall 是否允许本地 X5 核心安装
     * @param coreDownloadUrl 本地核心下载地址
     * @param coreVersion 本地核心版本号，需要和下载文件版本保持一致
     * @param coreFileName32 32 位设备本地核心文件名
     * @param coreFileName64 64 位设备本地核心文件名
     * @param coreDirectoryName 本地核心存放目录名
     * @param enableInstallReceiverHook 核心初始化完成后是否修改 TBS 安装广播配置
     */
    data class X5CoreConfig(
        val enableLocalCoreInstall: Boolean = true,
        val coreDownloadUrl: String = "",
        val coreVersion: Int = DEFAULT_X5_CORE_VERSION,
        val coreFileName32: String = DEFAULT_X5_CORE_32_FILE_NAME,
        val coreFileName64: String = DEFAULT_X5_CORE_64_FILE_NAME,
        val coreDirectoryName: String = DEFAULT_X5_CORE_DIRECTORY_NAME,
        val enableInstallReceiverHook: Boolean = true
    )

    /**
     * 选出当前级别的输出端并发布日志；生成消息失败时改为发布该异常。
     */
    private inline fun publish(
        level: QuillLevel,
        tag: String,
        throwable: Throwable? = null,
        message: () -> String
    ) {
        /**
         * Writers are chosen before the text is built, so the message lambda is never evaluated
         * when no writer accepts this level and tag.
         */
        val writers = Quill.selectWriters(level, tag)
        if (writers.isEmpty()) return
        val text = try {
            message()
        } catch (e: Throwable) {
            Quill.publish(
                writers,
                level,
                tag,
                Quill.preserveOriginalThrowable(e, throwable),
                Quill.messageSupplierFailureMessage(null)
            )
            return
        }
        Quill.publish(writers, level, tag, throwable, text)
    }

    /**
     * Android P 及以上在非主进程中以进程名作为 WebView 数据目录后缀。
     */
    fun configureDataDirectorySuffix(context: Context) {
        // setDataDirectorySuffix exists only from API 28, so older versions return without any
        // change.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) return

        val processName = currentProcessName(context)
        val packageName = context.packageName
        // A blank name means the lookup failed, and the main process keeps the default directory;
        // for example, a process named "app.pkg:web" gets the suffix "app.pkg:web".
        if (processName.isBlank() || processName == packageName) return

        // WebView rejects a suffix once it is already in use in the process, so this must run
        // before any WebView is created; a late call only reaches onFailure and is logged.
        runCatching {
            WebView.setDataDirectorySuffix(processName)
        }.onSuccess {
            publish(
                level = QuillLevel.INFO,
                tag = TAG,
            ) {
                "WebView data directory suffix configured, process=$processName."
            }
        }.onFailure { error ->
            publish(
                level = QuillLevel.ERROR,
                tag = TAG,
                throwable = error
            ) {
                "Failed to configure WebView data directory suffix."
            }
        }
    }

    /**
     * 关闭 TBS 的敏感信息采集接口。
     */
    fun configureTbsPrivacy() {
        // All calls share one runCatching, so an exception in any call skips the calls after it
        // and logs a single error.
        runCatching {
            QbSdk.disableSensitiveApi()

            QbSdk.canGetAndroidId(false)
            QbSdk.canGetDeviceId(false)
            QbSdk.canGetSubscriberId(false)

            TbsPrivacyAccess.disableSensitiveApi()
            TbsPrivacyAccess.DeviceId.setEnabled(false)
            TbsPrivacyAccess.Imsi.setEnabled(false)
            TbsPrivacyAccess.AndroidId.setEnabled(false)
            TbsPrivacyAccess.MacAddress.setEnabled(false)
            TbsPrivacyAccess.AndroidVersion.setEnabled(false)
            TbsPrivacyAccess.DeviceModel.setEnabled(false)
            TbsPrivacyAccess.AppList.setEnabled(false)
        }.onSuccess {
            publish(
                level = QuillLevel.INFO,
                tag = TAG,
            ) {
                "TBS privacy access disabled."
            }
        }.onFailure { error ->
            publish(
                level = QuillLevel.ERROR,
                tag = TAG,
                throwable = error
            ) {
                "Failed to disable TBS privacy access."
            }
        }
    }

    /**
     * 启动适配：
     * 1. 仅主进程执行，且只执行一次。
     * 2. Android 13 及以下，在允许本地安装、X5 不可加载且配置了下载地址时安装本地 X5 核心。
     * 3. 其余情况直接执行 X5 预初始化。
     */
    fun preInitX5(
        context: Context,
        config: X5CoreConfig = X5CoreConfig()
    ) {
        val app = context.applicationContext
        // Privacy settings are applied in every process, before the main-process check, and again
        // on each call.
        configureTbsPrivacy()
        if (!isMainProcess(app)) {
            publish(
                level = QuillLevel.INFO,
                tag = TAG,
            ) {
                "Skip X5 preInit in non-main process, process=${currentProcessName(app)}."
            }
            return
        }
        // compareAndSet lets only the first caller through; because it sits after the process
        // check, calls from non-main processes never consume the flag.
        if (!preInitStarted.compareAndSet(false, true)) {
            publish(
                level = QuillLevel.INFO,
                tag = TAG,
            ) {
                "X5 preInit already started."
            }
            return
        }

        // Registered before any install so that its onInstallFinish can start the view pre-init
        // after a local core install.
        QbSdk.setTbsListener(createTbsListener(app, config))

        // TIRAMISU is API 33, so on 34 and above local install is skipped and X5 is
        // pre-initialized directly.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.TIRAMISU) {
            publish(
                level = QuillLevel.INFO,
                tag = TAG,
            ) {
                "Skip local X5 core install on Android 14 and above."
            }
            preInitX5View(app, config)
            return
        }

        if (!config.enableLocalCoreInstall) {
            publish(
                level = QuillLevel.INFO,
                tag = TAG,
            ) {
                "Local X5 core install is disabled."
            }
            preInitX5View(app, config)
            return
        }

        if (QbSdk.canLoadX5(app)) {
            publish(
                level = QuillLevel.INFO,
                tag = TAG,
            ) {
                "X5 core can load, skip local install."
            }
            preInitX5View(app, config)
            return
        }

        // The URL is trimmed before the check and before being passed on, so surrounding spaces
        // are tolerated and a URL made only of spaces counts as empty.
        if (config.coreDownloadUrl.trim().isBlank()) {
            publish(
                level = QuillLevel.WARN,
                tag = TAG,
            ) {
                "X5 core download url is empty, fallback to preInit."
            }
            preInitX5View(app, config)
            return
        }

        // No preInitX5View call here: after a successful install it comes from the listener's
        // onInstallFinish, and after a failure from the download task's onFailure.
        installLocalX5CoreAsync(app, config, config.coreDownloadUrl.trim())
    }

    /**
     * 在主进程中按配置下载并安装本地 X5 核心。
     *
     * 注意：
     * 1. 下载在后台线程执行。
     * 2. 仅 Android 13 及以下、允许本地安装、X5 不可加载且配置了下载地址时才安装。
     */
    fun installLocalX5Core(
        context: Context,
        config: X5CoreConfig = X5CoreConfig()
    ) {
        // Unlike preInitX5, this path has no preInitStarted guard and never calls preInitX5View
        // itself when a check fails; only the listener or a failed download starts the view
        // pre-init.
        val app = context.applicationContext
        configureTbsPrivacy()
        if (!isMainProcess(app)) {
            publish(
                level = QuillLevel.INFO,
                tag = TAG,
            ) {
                "Skip local X5 core install in non-main process."
            }
            return
        }

        QbSdk.setTbsListener(createTbsListener(app, config))

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.TIRAMISU) {
            publish(
                level = QuillLevel.INFO,
                tag = TAG,
            ) {
                "Skip local X5 core install on Android 14 and above."
            }
            return
        }

        if (!config.enableLocalCoreInstall) {
            publish(
                level = QuillLevel.INFO,
                tag = TAG,
            ) {
                "Local X5 core install is disabled."
            }
            return
        }

        if (QbSdk.canLoadX5(app)) {
            publish(
                level = QuillLevel.INFO,
                tag = TAG,
            ) {
                "X5 core can load, skip local install."
            }
            return
        }

        val downloadUrl = config.coreDownloadUrl.trim()
        if (downloadUrl.isBlank()) {
            publish(
                level = QuillLevel.WARN,
                tag = TAG,
            ) {
                "X5 core download url is empty, skip local install."
            }
            return
        }

        installLocalX5CoreAsync(app, config, downloadUrl)
    }

    private fun createTbsListener(
        context: Context,
        config: X5CoreConfig
    ): TbsListener = object : TbsListener {
        override fun onDownloadFinish(errorCode: Int) {
            publish(
                level = QuillLevel.INFO,
                tag = TAG,
            ) {
                "X5 download finished, code=$errorCode."
            }
        }

        override fun onInstallFinish(errorCode: Int) {
            publish(
                level = QuillLevel.INFO,
                tag = TAG,
            ) {
                "X5 install finished, code=$errorCode."
            }
            // Both branches call preInitX5View, so the view pre-init starts whatever result code
            // the install reports.
            when (errorCode) {
                200 -> preInitX5View(context, config)
                else -> preInitX5View(context, config)
            }
        }

        override fun onDownloadProgress(progress: Int) {
            publish(
                level = QuillLevel.DEBUG,
                tag = TAG,
            ) {
                "X5 download progress=$progress."
            }
        }
    }

    private fun installLocalX5CoreAsync(
        context: Context,
        config: X5CoreConfig,
        coreDownloadUrl: String
    ) {
        // A second request during or after a download returns here, even if it carries a different
        // URL or config.
        if (!localCoreInstallStarted.compareAndSet(false, true)) {
            publish(
                level = QuillLevel.INFO,
                tag = TAG,
            ) {
                "Local X5 core install already started."
            }
            return
        }

        // Runs on the executor's thread, so the network and file work stays off the caller's
        // thread.
        localCoreInstallExecutor.execute {
            val localCoreFile = localCoreFile(context, config)
            runCatching {
                // Deletes the whole core directory first, removing any earlier core or leftover
                // .download file, then recreates it for the new download.
                localCoreFile.parentFile?.deleteRecursively()
                localCoreFile.parentFile?.mkdirs()
                downloadToFile(coreDownloadUrl, localCoreFile)
                // The version passed comes from config and has to match the downloaded file; any
                // exception from the download or from this call lands in onFailure.
                QbSdk.installLocalTbsCore(context, config.coreVersion, localCoreFile.absolutePath)
                publish(
                    level = QuillLevel.INFO,
                    tag = TAG,
                ) {
                    "Local X5 core install requested, path=${localCoreFile.absolutePath}."
                }
            }.onFailure { error ->
                publish(
                    level = QuillLevel.ERROR,
                    tag = TAG,
                    throwable = error
                ) {
                    "Failed to download or install local X5 core, fallback to preInit."
                }
                // Falls back so that X5 view pre-init still runs when the core could not be
                // fetched or installed.
                preInitX5View(context, config)
            }
        }
    }

    private fun localCoreFile(context: Context, config: X5CoreConfig): File {
        // Process.is64Bit needs API 23; before that the device's 64-bit ABI support is used
        // instead, which can differ from a process running in 32-bit mode.
        val is64BitProcess = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Process.is64Bit()
        } else {
            Build.SUPPORTED_64_BIT_ABIS.isNotEmpty()
        }
        val coreFileName = if (is64BitProcess) {
            config.coreFileName64
        } else {
            config.coreFileName32
        }
        // With the defaults, a 64-bit process gets filesDir/tbs/tbs_core_046514_64.tbs.
        return File(File(context.filesDir, config.coreDirectoryName), coreFileName)
    }

    private fun downloadToFile(urlString: String, targetFile: File) {
        val connection = URL(urlString).openConnection() as HttpURLConnection
        connection.connectTimeout = DOWNLOAD_TIMEOUT_MILLIS
        connection.readTimeout = DOWNLOAD_TIMEOUT_MILLIS
        connection.instanceFollowRedirects = true
        try {
            // Reading responseCode sends the request; a non-2xx code makes error() throw
            // IllegalStateException before any file is written.
            val responseCode = connection.responseCode
            if (responseCode !in HTTP_SUCCESS_RANGE) {
                error("X5 core download failed, httpCode=$responseCode.")
            }
            // Data is written to a sibling temp file and renamed only after the stream is fully
            // copied, so the target path never holds a partial core.
            val tmpFile = File(targetFile.parentFile, "${targetFile.name}.download")
            connection.inputStream.use { input ->
                FileOutputStream(tmpFile).use { output ->
                    val buffer = ByteArray(DOWNLOAD_BUFFER_SIZE)
                    while (true) {
                        val read = input.read(buffer)
                        // read returns -1 at end of stream; otherwise exactly the number of bytes
                        // read is written.
                        if (read < 0) break
                        output.write(buffer, 0, read)
                    }
                }
            }
            // renameTo reports failure by returning false rather than throwing, so the failure is
            // turned into an exception here.
            if (!tmpFile.renameTo(targetFile)) {
                error("Failed to move X5 core temp file.")
            }
        } finally {
            // Runs whether the download succeeded or threw, so the connection is always released.
            connection.disconnect()
        }
    }

    internal fun preInitX5View(
        context: Context,
        config: X5CoreConfig
    ) {
        // Once set, the flag stays set, so later fallbacks or listener calls only log.
        if (!x5ViewPreInitStarted.compareAndSet(false, true)) {
            publish(
                level = QuillLevel.INFO,
                tag = TAG,
            ) {
                "X5 view preInit already started."
            }
            return
        }

        QbSdk.preInit(context, true, object : QbSdk.PreInitCallback {
            override fun onCoreInitFinished() {
                publish(
                    level = QuillLevel.INFO,
                    tag = TAG,
                ) {
                    "X5 core init finished."
                }
                // The config captured by the first preInitX5View call decides whether the hook
                // runs.
                if (config.enableInstallReceiverHook) {
                    hookInstallReceiver()
                }
            }

            override fun onViewInitFinished(isX5Core: Boolean) {
                publish(
                    level = QuillLevel.INFO,
                    tag = TAG,
                ) {
                    "X5 view init finished, isX5Core=$isX5Core."
                }
            }
        })
    }

    internal fun hookInstallReceiver() {
        // 通过反射取得 TBS 核心的类加载器，并把 InstallReceiverFactory 内部实例的字段 d 设为 true
        runCatching {
            val uClass = Class.forName("com.tencent.smtt.sdk.u")
            // Because runCatching is inline, each "?: return" leaves hookInstallReceiver entirely,
            // so neither the success log nor the failure log is written.
            val uInstance = uClass.getMethod("a").invoke(null) ?: return
            // A null or non-Boolean result is treated as false, which leads to the warning and an
            // early return.
            val engineEnabled = uInstance::class.java.getMethod("b").invoke(uInstance) as? Boolean ?: false
            if (!engineEnabled) {
                publish(
                    level = QuillLevel.WARN,
                    tag = TAG,
                ) {
                    "TBS engine is disabled, skip install receiver hook."
                }
                return
            }

            val tbsExtension = uInstance::class.java.getMethod("c").invoke(uInstance) ?: return
            val tbsCoreExtension = tbsExtension::class.java.getMethod("b").invoke(tbsExtension) ?: return
            // The nested class below is loaded through this ClassLoader rather than through
            // Class.forName.
            val hostClassLoader = tbsCoreExtension::class.java.getMethod("getClassLoader")
                .invoke(tbsCoreExtension) as? ClassLoader ?: return
            val installReceiverFactoryClass = hostClassLoader.loadClass(
                "com.tencent.tbs.common.ugInterface.InstallReceiverFactory\$a"
            )
            val mInstance = installReceiverFactoryClass.getDeclaredMethod("a").invoke(null) ?: return
            val mUpdateTypeField = installReceiverFactoryClass.getDeclaredField("d")
            // Making the field accessible allows writing it even though it is not public.
            mUpdateTypeField.isAccessible = true
            // A missing class, method or field throws a reflective exception, which onFailure logs
            // as an error.
            mUpdateTypeField.set(mInstance, true)
        }.onSuccess {
            publish(
                level = QuillLevel.INFO,
                tag = TAG,
            ) {
                "TBS install receiver hook applied."
            }
        }.onFailure { error ->
            publish(
                level = QuillLevel.ERROR,
                tag = TAG,
                throwable = error
            ) {
                "Failed to hook TBS install receiver."
            }
        }
    }

    private fun isMainProcess(context: Context): Boolean {
        val processName = currentProcessName(context)
        // A blank name counts as the main process, so main-only work still runs when the name
        // cannot be determined.
        return processName.isBlank() || processName == context.packageName
    }

    private fun currentProcessName(context: Context): String {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // From API 28 the static Application.getProcessName supplies the name without any
            // system service.
            Application.getProcessName().orEmpty()
        } else {
            val pid = Process.myPid()
            // Before API 28 the name comes from the running-process list matched by pid; a missing
            // service or no matching entry yields an empty string.
            val activityManager = context.getSystemService(ActivityManager::class.java) ?: return ""
            activityManager.runningAppProcesses
                ?.firstOrNull { it.pid == pid }
                ?.processName
                .orEmpty()
        }
    }
}
