/*
 * Sets up the in-app web layer once per process and keeps its X5 kernel in step with remote
 * config. initialize puts a URL resolver, cookie, auth, tenant host, download and permission
 * handlers into global stores, registers seven bridge providers, sets the external scheme policy,
 * hooks tenant changes and then pre-initialises X5. observeAppConfig separately collects the app
 * config flow on IO and hands each new core link to installRemoteX5Core, which can also be called
 * directly. Two atomic flags make initialize and observeAppConfig each do their work only on the
 * first call.
 */
package com.brivelix.yuehome.web

import android.app.Application
import android.content.Context

import com.brivelix.aster.runtime.Aster
import com.brivelix.auth.impl.web.AuthWebAuthProvider
import com.brivelix.auth.impl.web.AuthWebBridgeProvider
import com.brivelix.common.config.AppConfigManager
import com.brivelix.kit.activity.ActivityLifecycleTracker
import com.brivelix.live.impl.web.LiveWebBridgeProvider
import com.brivelix.quill.Quill
import com.brivelix.quill.QuillLevel
import com.brivelix.tenant.api.capability.TenantCapability
import com.brivelix.user.impl.web.UserWebBridgeProvider
import com.brivelix.web.auth.WebAuthProviderStore
import com.brivelix.web.bridge.WebBridgeProviderStore
import com.brivelix.web.config.CenterPubSystemConfigBridgeProvider
import com.brivelix.web.cookie.WebCookieProviderStore
import com.brivelix.web.download.BrivelixWebDownloadHandler
import com.brivelix.web.download.WebDownloadHandlerStore
import com.brivelix.web.host.TenantH5HostProviderStore
import com.brivelix.web.init.BrivelixWebKernelInitializer
import com.brivelix.web.permission.BrivelixWebPermissionHandler
import com.brivelix.web.permission.WebPermissionHandlerStore
import com.brivelix.web.scan.WebQrScanBridgeProvider
import com.brivelix.web.scheme.BrivelixWebExternalSchemePolicy
import com.brivelix.web.scheme.WebExternalSchemePolicyStore
import com.brivelix.web.ui.activity.BrivelixWebActivity
import com.brivelix.web.url.WebUrlResolverStore

import java.util.concurrent.atomic.AtomicBoolean

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

object BrivelixWebInitializer {
    private const val TAG = "BrivelixWebInitializer"

    /**
     * Set by compareAndSet before any setup runs, and never reset, so a later call returns even if
     * the first one has not finished or threw.
     */
    private val initialized = AtomicBoolean(false)
    /**
     * Kept apart from initialized, so the config observer can be started once whether or not
     * initialize has run.
     */
    private val appConfigObserved = AtomicBoolean(false)

    /**
     * With the default, an empty default host is what BrivelixWebUrlResolver receives.
     */
    data class Configuration(
        val defaultH5Host: String = ""
    )

    fun attachBaseContext(base: Context?) {
        // A null base context skips the data directory suffix setup entirely.
        base?.let(BrivelixWebKernelInitializer::configureDataDirectorySuffix)
    }

    fun initialize(
        application: Application,
        configuration: Configuration = Configuration()
    ) {
        // Repeat calls change nothing; they only log, and only when an INFO writer is selected for
        // this tag.
        if (!initialized.compareAndSet(false, true)) {
            val writers = Quill.selectWriters(QuillLevel.INFO, TAG)
            if (writers.isEmpty()) {
                return
            }
            Quill.publish(writers, QuillLevel.INFO, TAG, null, "Brivelix web initializer already executed.")
            return
        }

        val tenantProvider = YueTenantH5HostProvider()

        // Each assignment replaces whatever the store held, so these values hold for the rest of
        // the process.
        WebUrlResolverStore.resolver = BrivelixWebUrlResolver(configuration.defaultH5Host)
        WebCookieProviderStore.provider = YueWebCookieProvider()
        WebAuthProviderStore.provider = AuthWebAuthProvider()
        TenantH5HostProviderStore.provider = tenantProvider
        WebDownloadHandlerStore.handler = BrivelixWebDownloadHandler()
        WebPermissionHandlerStore.handler = BrivelixWebPermissionHandler()

        WebBridgeProviderStore.register(BrivelixNavigationWebBridgeProvider())
        WebBridgeProviderStore.register(BrivelixWechatWebBridgeProvider())
        WebBridgeProviderStore.register(AuthWebBridgeProvider())
        WebBridgeProviderStore.register(UserWebBridgeProvider())
        WebBridgeProviderStore.register(LiveWebBridgeProvider())
        WebBridgeProviderStore.register(CenterPubSystemConfigBridgeProvider())
        WebBridgeProviderStore.register(WebQrScanBridgeProvider())

        WebExternalSchemePolicyStore.policy = BrivelixWebExternalSchemePolicy()
        // The tenant a login fetches in the background may come after the page is back in front: its cookies follow.
        Aster.resolve(TenantCapability::class.java)?.observeTenantChange {
            (ActivityLifecycleTracker.topActivity as? BrivelixWebActivity)?.run { runOnUiThread(::syncCookiesWithCurrentSession) }
        }

        // Runs last, after every store, bridge and policy above has been set.
        BrivelixWebKernelInitializer.preInitX5(application)
    }

    fun observeAppConfig(
        application: Application,
        scope: CoroutineScope
    ) {
        if (!appConfigObserved.compareAndSet(false, true)) {
            val writers = Quill.selectWriters(QuillLevel.INFO, TAG)
            if (writers.isEmpty()) {
                return
            }
            Quill.publish(writers, QuillLevel.INFO, TAG, null, "Brivelix app config observer already started.")
            return
        }
        // Install the X5 core whenever the configured download link changes to a non-blank value.
        scope.launch(Dispatchers.IO) {
            // Example: links "a ", "", "a", "b" trim to "a", "", "a", "b"; the blank is filtered
            // out, so distinctUntilChanged sees "a", "a", "b" and installs "a" once, then "b".
            AppConfigManager.configFlow
                .map { config -> config.x5CoreLink.trim() }
                .filter { downloadUrl -> downloadUrl.isNotBlank() }
                .distinctUntilChanged()
                .collect { downloadUrl -> installRemoteX5Core(application, downloadUrl) }
        }
    }

    /**
     * Values from the config flow arrive already trimmed and non-blank; the checks here matter for
     * direct callers.
     */
    fun installRemoteX5Core(application: Application, x5CoreDownloadUrl: String?) {
        val downloadUrl = x5CoreDownloadUrl?.trim().orEmpty()
        // Null or whitespace-only input becomes empty and is only logged, never installed.
        if (downloadUrl.isBlank()) {
            val writers = Quill.selectWriters(QuillLevel.INFO, TAG)
            if (writers.isEmpty()) {
                return
            }
            Quill.publish(writers, QuillLevel.INFO, TAG, null, "Remote X5 core download url is empty.")
            return
        }

        // The install config carries only the trimmed download URL; its other settings are left at
        // X5CoreConfig's defaults.
        BrivelixWebKernelInitializer.installLocalX5Core(
            context = application,
            config = BrivelixWebKernelInitializer.X5CoreConfig(coreDownloadUrl = downloadUrl)
        )
    }

}
