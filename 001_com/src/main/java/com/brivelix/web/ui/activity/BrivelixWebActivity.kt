/*
 * Hosts one H5 page in an X5 web view and owns everything around it: intent extras set the window,
 * toolbar, auth mode and cookie policy, and loadPage resolves the url, syncs cookies, then loads
 * it with auth headers. Bridge providers, cookies, auth headers, url resolving, downloads,
 * permissions and external schemes all come from global stores read at the moment of use, and a
 * missing store entry means that step is skipped or falls back. The web and chrome clients feed
 * page events into a toolbar title policy and a progress bar, and keep auth headers on main-frame
 * navigations. A single pending file-chooser callback is held, so each page request for files is
 * answered at most once.
 */
package com.brivelix.web.ui.activity

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.core.view.WindowCompat
import androidx.lifecycle.lifecycleScope
import com.brivelix.quill.Quill
import com.brivelix.web.R
import com.brivelix.web.auth.WebAuthCookieRequest
import com.brivelix.web.auth.WebAuthMode
import com.brivelix.web.auth.WebAuthProviderStore
import com.brivelix.web.auth.WebAuthRequest
import com.brivelix.web.bridge.WebBridgeContext
import com.brivelix.web.bridge.WebBridgeProviderStore
import com.brivelix.web.bridge.WebBridgeRegistry
import com.brivelix.web.bridge.WebCommonBridgeProvider
import com.brivelix.web.bridge.WebContainerBridgeProvider
import com.brivelix.web.bridge.WebFileBridgeProvider
import com.brivelix.web.bridge.WebMediaBridgeProvider
import com.brivelix.web.config.CenterPubH5Config
import com.brivelix.web.config.CenterPubH5ConfigStore
import com.brivelix.web.cookie.WebCookieInjectionPolicy
import com.brivelix.web.cookie.WebCookieProviderStore
import com.brivelix.web.cookie.WebCookieRequest
import com.brivelix.web.cookie.WebNoTokenListStore
import com.brivelix.web.download.WebDownloadHandlerStore
import com.brivelix.web.host.TenantH5HostProviderStore
import com.brivelix.web.permission.WebPermissionHandlerStore
import com.brivelix.web.scheme.WebExternalSchemePolicyStore
import com.brivelix.web.url.WebUrlResolveContext
import com.brivelix.web.url.WebUrlResolverStore
import com.brivelix.web.view.BrivelixWebView
import com.tencent.smtt.export.external.interfaces.PermissionRequest
import com.tencent.smtt.export.external.interfaces.WebResourceRequest
import com.tencent.smtt.sdk.CookieManager
import com.tencent.smtt.sdk.ValueCallback
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient
import kotlinx.coroutines.launch

/**
 * The in-app H5 container: an X5 web view with a toolbar and the JS bridge. Relative urls get the
 * host of their auth mode; cookies and auth headers come from the providers in the web stores.
 */
class BrivelixWebActivity : AppCompatActivity() {
    private lateinit var webView: BrivelixWebView
    private lateinit var toolbar: Toolbar
    private lateinit var progressBar: ProgressBar
    private lateinit var titlePolicy: WebToolbarTitlePolicy
    private lateinit var authMode: WebAuthMode
    /**
     * Filled only for REMOTE_OPS_CONFIG pages, in loadPage before cookies are synced; while it is
     * null, shouldInjectToken refuses the token.
     */
    private var noTokenList: List<String>? = null
    /**
     * The web view's pending file-chooser request; it is answered and cleared on a result, on a
     * newer request or on destroy, so one request is not answered twice.
     */
    private var fileChooserCallback: ValueCallback<Array<Uri>>? = null

    /**
     * Registered as a field initializer because result launchers must be registered before the
     * activity is STARTED.
     */
    private val fileChooserLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        val uris = result.data?.let { data ->
            data.clipData?.let { clip -> Array(clip.itemCount) { clip.getItemAt(it).uri } }
                ?: data.data?.let { arrayOf(it) }
        }
        // A cancelled or failed pick sends null, which the web view reads as no file chosen;
        // clearing the callback afterwards keeps it from being answered again.
        fileChooserCallback?.onReceiveValue(if (result.resultCode == Activity.RESULT_OK) uris else null)
        fileChooserCallback = null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.web_activity_brivelix)
        // getSerializableExtra returns null for a missing extra, and the safe cast also turns a
        // value of any other type into NONE.
        authMode = intent.getSerializableExtra(EXTRA_AUTH_MODE) as? WebAuthMode ?: WebAuthMode.NONE
        toolbar = ActivityCompat.requireViewById(this, R.id.web_toolbar)
        progressBar = ActivityCompat.requireViewById(this, R.id.web_progress)
        // Runs after the toolbar lookup because it sets the toolbar's visibility.
        applyWindowOptions()
        // The caller's title and a default string go to the title policy, whose answers decide
        // every later toolbar title.
        titlePolicy = WebToolbarTitlePolicy(
            intent.getStringExtra(EXTRA_TITLE),
            getString(R.string.web_title_default),
        )
        toolbar.title = titlePolicy.currentTitle()
        toolbar.setNavigationIcon(androidx.appcompat.R.drawable.abc_ic_ab_back_material)
        toolbar.setNavigationContentDescription(R.string.web_back)
        // The toolbar's back button goes through the dispatcher, so it follows the same
        // history-then-finish rule as system back.
        toolbar.setNavigationOnClickListener { onBackPressedDispatcher.onBackPressed() }

        webView = BrivelixWebView(this)
        ActivityCompat.requireViewById<ViewGroup>(this, R.id.web_container).addView(
            webView,
            ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT),
        )
        // Providers are built here, before STARTED, because the media provider registers its
        // activity-result launchers in its constructor.
        val registry = WebBridgeRegistry()
        (listOf(
            WebContainerBridgeProvider(),
            WebCommonBridgeProvider(),
            WebFileBridgeProvider(),
            WebMediaBridgeProvider(this),
        ) + WebBridgeProviderStore.snapshot()).forEach { it.register(registry) }
        // The lambda builds a bridge context bound to this activity and its web view.
        webView.installBridge(registry) { WebBridgeContext(this, webView) }
        webView.webViewClient = ContainerWebViewClient()
        webView.webChromeClient = ContainerWebChromeClient()
        // Downloads go to the store's handler with all listener arguments; with no handler the
        // download is dropped.
        webView.setDownloadListener { url, userAgent, contentDisposition, mimeType, contentLength ->
            WebDownloadHandlerStore.handler?.download(this, url, userAgent, contentDisposition, mimeType, contentLength)
        }
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                // Steps back through the page history first and closes the container only when
                // there is none.
                if (webView.canGoBack()) webView.goBack() else finish()
            }
        })
        // The page loads in a coroutine because loadPage is a suspend function; a missing url
        // extra becomes an empty string, handed to the resolver like any other.
        lifecycleScope.launch { loadPage(intent.getStringExtra(EXTRA_URL).orEmpty()) }
    }

    private fun applyWindowOptions() {
        val immersive = intent.getBooleanExtra(EXTRA_IMMERSIVE, false)
        // The toolbar shows only when requested (default true) and the page is not immersive.
        toolbar.visibility = if (intent.getBooleanExtra(EXTRA_SHOW_TOOLBAR, true) && !immersive) View.VISIBLE else View.GONE
        // Fullscreen is the default, and immersive forces it even when fullscreen was turned off.
        if (intent.getBooleanExtra(EXTRA_FULLSCREEN, true) || immersive) {
            // Draws under a transparent status bar; only an immersive page keeps that space.
            WindowCompat.setDecorFitsSystemWindows(window, false)
            window.statusBarColor = Color.TRANSPARENT
            // fitsSystemWindows pads the root by the status bar for a plain fullscreen page so the
            // toolbar sits below it; an immersive root gets no padding.
            ActivityCompat.requireViewById<View>(this, R.id.web_root).fitsSystemWindows = !immersive
        }
        // A light status bar appearance means dark icons; the default of true suits a light page.
        WindowCompat.getInsetsController(window, window.decorView).isAppearanceLightStatusBars =
            intent.getBooleanExtra(EXTRA_INVERT_STATUS_BAR_ICONS, true)
    }

    private suspend fun loadPage(rawUrl: String) {
        val syncCookie = intent.getBooleanExtra(EXTRA_SYNC_COOKIE, true)
        // Only CENTER pages need the center config and only TENANT pages the tenant host; every
        // other mode passes null for both into the resolve context.
        val centerConfig = if (authMode == WebAuthMode.CENTER) CenterPubH5ConfigStore.requireConfig() else null
        val tenantH5Host = if (authMode == WebAuthMode.TENANT) {
            // A failing tenant host lookup becomes null, so the page still loads, resolved without
            // a tenant host.
            runCatching { TenantH5HostProviderStore.provider?.loadTenantH5Host() }.getOrNull()
        } else {
            null
        }
        val resolveContext = WebUrlResolveContext(syncCookie, authMode, centerConfig, tenantH5Host)
        // With no resolver in the store the raw url is loaded as given.
        val url = WebUrlResolverStore.resolver?.resolve(rawUrl, resolveContext) ?: rawUrl
        // The no-token list must be fetched before syncCookies, because shouldInjectToken reads
        // the field while the cookie request is built.
        if (intent.getSerializableExtra(EXTRA_COOKIE_POLICY) == WebCookieInjectionPolicy.REMOTE_OPS_CONFIG) {
            noTokenList = WebNoTokenListStore.get()
        }
        // Cookies are written for the resolved url, so they land on the host that is actually
        // loaded.
        if (syncCookie) syncCookies(url, centerConfig)
        // The steps above run inside a coroutine; if the activity was destroyed meanwhile,
        // onDestroy has already destroyed the web view, so loading stops here.
        if (isDestroyed) return
        // The Accept header map is handed to the auth provider as the request's headers; only the
        // headers the provider returns are sent with the load.
        webView.loadUrl(url, authHeaders(url, PAGE_REQUEST_HEADERS, true))
    }

    /** Loads the shown page again with the current session's cookies and auth headers (a token refresh's reload). */
    fun reloadWithCurrentSession() {
        // Does nothing until the web view has an url; otherwise that url goes through the same
        // resolve, cookie and header steps as the first load.
        webView.url?.let { url -> lifecycleScope.launch { loadPage(url) } }
    }

    override fun onRestart() {
        super.onRestart()
        // Back in front (from the login page, say): the page's cookies follow the current session.
        syncCookiesWithCurrentSession()
    }

    /** Writes the shown page's cookies from the current session (on coming back, or for a tenant that comes later). */
    fun syncCookiesWithCurrentSession() {
        // Without a shown page, or with cookie sync turned off, there is nothing to write.
        val url = webView.url ?: return
        if (!intent.getBooleanExtra(EXTRA_SYNC_COOKIE, true)) return
        // Runs in lifecycleScope like loadPage, fetching the center config only for CENTER pages.
        lifecycleScope.launch { syncCookies(url, if (authMode == WebAuthMode.CENTER) CenterPubH5ConfigStore.requireConfig() else null) }
    }

    private fun syncCookies(url: String, centerConfig: CenterPubH5Config?) {
        val cookieManager = CookieManager.getInstance()
        val cookieProvider = WebCookieProviderStore.provider
        // Session cookies are wiped only when the cookie provider asks; with no provider nothing
        // is removed.
        if (cookieProvider?.shouldClearSessionCookies(url) == true) {
            cookieManager.removeSessionCookies(null)
        }
        // Both providers get the same inject flag, so they agree on whether this page gets the
        // token.
        val forceInjectCookie = shouldInjectToken(url)
        // Cookie provider cookies come first and auth provider cookies after; a missing provider
        // adds nothing, and with both missing no cookie is set.
        val cookies = cookieProvider?.provideCookies(
            WebCookieRequest(url, authMode, centerConfig, forceInjectCookie)
        ).orEmpty() + WebAuthProviderStore.provider?.provideCookies(
            WebAuthCookieRequest(url, authMode, forceInjectCookie)
        ).orEmpty()
        // Each cookie string is set on the url in list order, so a later cookie with the same
        // name, domain and path replaces an earlier one.
        cookies.forEach { cookieManager.setCookie(url, it) }
        // flush writes the cookies to persistent storage now instead of later.
        cookieManager.flush()
    }

    /**
     * DEFAULT pages get the token cookies when the caller asked for them; REMOTE_OPS_CONFIG pages
     * get them unless the url starts with (or its host is) an entry of the server's no-token list,
     * or the list could not be had.
     */
    private fun shouldInjectToken(url: String): Boolean {
        // Any policy other than REMOTE_OPS_CONFIG, including a missing extra, uses the caller's
        // requiresToken flag, which defaults to false.
        if (intent.getSerializableExtra(EXTRA_COOKIE_POLICY) != WebCookieInjectionPolicy.REMOTE_OPS_CONFIG) {
            return intent.getBooleanExtra(EXTRA_REQUIRES_TOKEN, false)
        }
        val noTokenList = noTokenList ?: return false
        val host = Uri.parse(url).host
        // Entries are trimmed before matching, and a host match ignores case; an empty list
        // matches nothing, so the token is injected.
        return noTokenList.map(String::trim).none { url.startsWith(it) || it.equals(host, ignoreCase = true) }
    }

    /**
     * Every request is described to the provider as a GET; with no auth provider the result is an
     * empty map and no header is added.
     */
    private fun authHeaders(url: String, requestHeaders: Map<String, String>, isMainFrame: Boolean): Map<String, String> =
        WebAuthProviderStore.provider?.provideHeaders(
            WebAuthRequest(url, "GET", requestHeaders, isMainFrame, authMode)
        ).orEmpty()

    /**
     * Always returns true, so the web view never loads a non-web scheme itself, whether the uri
     * was opened, refused or failed.
     */
    private fun openExternal(uri: Uri): Boolean {
        val policy = WebExternalSchemePolicyStore.policy
        // A policy that refuses the uri swallows the navigation; with no policy every uri is
        // tried.
        if (policy?.allow(uri) == false) return true
        try {
            startActivity(Intent(Intent.ACTION_VIEW, uri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        } catch (error: ActivityNotFoundException) {
            // No app handles the uri: it is logged, a toast is shown and the container stays open.
            Quill.error(message = "No app opens $uri", throwable = error, tag = TAG)
            Toast.makeText(this, R.string.web_external_open_failed, Toast.LENGTH_SHORT).show()
            return true
        }
        // Only after a successful start may the policy close the container.
        if (policy?.closeContainerAfterOpen(uri) == true) finish()
        return true
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // The handler returns true only for its own request codes; anything else, or no handler at
        // all, goes to the default handling.
        if (WebPermissionHandlerStore.handler?.onRequestPermissionsResult(requestCode, permissions, grantResults) != true) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    override fun finish() {
        super.finish()
        // Called after super.finish so it overrides the exit animation; with transitions off the
        // page closes without animation.
        if (!intent.getBooleanExtra(EXTRA_TRANSITION, true)) overridePendingTransition(0, 0)
    }

    override fun onDestroy() {
        // A page still waiting on the file chooser gets null, so it is not left pending.
        fileChooserCallback?.onReceiveValue(null)
        fileChooserCallback = null
        // The guard covers an onCreate that ended before the web view was created.
        if (::webView.isInitialized) webView.destroy()
        super.onDestroy()
    }

    private fun showTitle(title: String?) {
        // A null title leaves the current toolbar title as it is.
        title?.let { toolbar.title = it }
    }

    private inner class ContainerWebViewClient : WebViewClient() {
        override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
            val uri = request.url
            val scheme = uri.scheme?.lowercase()
            // The scheme is lowercased before comparing; a uri without a scheme counts as non-web
            // too.
            if (scheme != "http" && scheme != "https") {
                // about, javascript and data urls stay in the web view by returning false; every
                // other non-web scheme goes to openExternal, which always takes it over.
                return scheme != "about" && scheme != "javascript" && scheme != "data" && openExternal(uri)
            }
            // Sub-frame loads are never intercepted.
            if (!request.isForMainFrame) return false
            // A page navigation carries the auth headers the same way the first load does.
            val url = uri.toString()
            val headers = authHeaders(url, PAGE_REQUEST_HEADERS, true)
            // With no auth headers the web view loads the url itself; otherwise it is loaded again
            // with the headers, and returning true cancels the original navigation.
            if (headers.isEmpty()) return false
            view.loadUrl(url, headers)
            return true
        }

        override fun onPageStarted(view: WebView, url: String?, favicon: Bitmap?) {
            // Each page event asks the title policy what to show; a null answer keeps the current
            // title.
            showTitle(titlePolicy.onPageStarted())
        }

        override fun onPageFinished(view: WebView, url: String?) {
            // The bar is hidden at page finish even if progress never reached 100.
            progressBar.visibility = View.GONE
            showTitle(titlePolicy.onPageFinished())
        }
    }

    private inner class ContainerWebChromeClient : WebChromeClient() {
        override fun onReceivedTitle(view: WebView, title: String?) {
            showTitle(titlePolicy.onTitleReceived(title))
        }

        override fun onProgressChanged(view: WebView, newProgress: Int) {
            progressBar.progress = newProgress
            // Progress 100 hides the bar, and any lower value shows it again, as on a new
            // navigation.
            progressBar.visibility = if (newProgress >= 100) View.GONE else View.VISIBLE
            showTitle(titlePolicy.onProgressChanged(newProgress))
        }

        override fun onPermissionRequest(request: PermissionRequest) {
            // With no permission handler the page's capture request is denied.
            WebPermissionHandlerStore.handler?.handle(this@BrivelixWebActivity, request) ?: request.deny()
        }

        override fun onShowFileChooser(
            view: WebView,
            filePathCallback: ValueCallback<Array<Uri>>,
            params: FileChooserParams,
        ): Boolean {
            // An earlier unanswered request gets null before the new one replaces it.
            fileChooserCallback?.onReceiveValue(null)
            fileChooserCallback = filePathCallback
            // Accept types may hold comma lists; they are split, blanks dropped, each entry
            // normalized, non-mime entries dropped and duplicates removed.
            val mimeTypes = params.acceptTypes.orEmpty()
                .flatMap { it.split(",") }
                .filter { it.isNotBlank() }
                .map(WebFileChooserAcceptTypeResolver::normalize)
                .filter(WebFileChooserAcceptTypeResolver::isMimeType)
                .distinct()
            val intent = Intent(Intent.ACTION_GET_CONTENT)
                .addCategory(Intent.CATEGORY_OPENABLE)
                .setType(mimeTypes.singleOrNull() ?: "*/*")
                .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, params.mode == FileChooserParams.MODE_OPEN_MULTIPLE)
            if (mimeTypes.size > 1) intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes.toTypedArray())
            return try {
                fileChooserLauncher.launch(intent)
                true
            } catch (error: ActivityNotFoundException) {
                // No app can pick files: the callback is dropped, and false tells the web view no
                // chooser is showing.
                fileChooserCallback = null
                false
            }
        }
    }

    companion object {
        private const val TAG = "BrivelixWebActivity"
        private const val EXTRA_URL = "web_url"
        private const val EXTRA_TITLE = "web_title"
        private const val EXTRA_SHOW_TOOLBAR = "web_show_toolbar"
        private const val EXTRA_FULLSCREEN = "web_fullscreen"
        private const val EXTRA_INVERT_STATUS_BAR_ICONS = "web_invert_status_bar_icons"
        private const val EXTRA_SYNC_COOKIE = "web_sync_cookie"
        private const val EXTRA_AUTH_MODE = "web_auth_mode"
        private const val EXTRA_COOKIE_POLICY = "web_cookie_policy"
        private const val EXTRA_REQUIRES_TOKEN = "web_requires_token"
        private const val EXTRA_IMMERSIVE = "web_immersive"
        private const val EXTRA_TRANSITION = "web_transition"
        /**
         * Handed to the auth provider as the request headers of every page load; they are not
         * added to the load themselves.
         */
        private val PAGE_REQUEST_HEADERS = mapOf("Accept" to "text/html")

        /**
         * Opens [url] (absolute, or relative to the H5 host of [authMode]). [tokenSource], when
         * given, is the auth mode; [requiresToken] and [requireLogin] ask for the session cookies;
         * [immersive] hides the toolbar and lays the page under the status bar.
         */
        fun enter(
            context: Context,
            url: String,
            title: String? = null,
            showToolbar: Boolean = true,
            fullscreen: Boolean = true,
            invertStatusBarIcons: Boolean = true,
            syncCookie: Boolean = true,
            authMode: WebAuthMode = WebAuthMode.NONE,
            cookieInjectionPolicy: WebCookieInjectionPolicy = WebCookieInjectionPolicy.DEFAULT,
            tokenSource: WebAuthMode? = null,
            requiresToken: Boolean = false,
            requireLogin: Boolean = false,
            immersive: Boolean = false,
            transition: Boolean = true,
        ) {
            val intent = Intent(context, BrivelixWebActivity::class.java)
                .putExtra(EXTRA_URL, url)
                .putExtra(EXTRA_TITLE, title)
                .putExtra(EXTRA_SHOW_TOOLBAR, showToolbar)
                .putExtra(EXTRA_FULLSCREEN, fullscreen)
                .putExtra(EXTRA_INVERT_STATUS_BAR_ICONS, invertStatusBarIcons)
                .putExtra(EXTRA_SYNC_COOKIE, syncCookie)
                .putExtra(EXTRA_AUTH_MODE, tokenSource ?: authMode)
                .putExtra(EXTRA_COOKIE_POLICY, cookieInjectionPolicy)
                .putExtra(EXTRA_REQUIRES_TOKEN, requiresToken || requireLogin)
                .putExtra(EXTRA_IMMERSIVE, immersive)
                .putExtra(EXTRA_TRANSITION, transition)
            // A context that is not an activity has no task to join, so startActivity needs
            // NEW_TASK.
            if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
            // Turning the transition off here removes the enter animation; finish removes the exit
            // one.
            if (!transition && context is Activity) context.overridePendingTransition(0, 0)
        }
    }
}
