/*
 * Starts YueTracker from settings and registers a web bridge provider so pages can report events.
 * initialize reads each setting through YueHostSettings.host, builds a TrackerConfig whose self
 * and Umeng channels turn on only when their values are present, and hands the tracker two
 * lambdas: the current center user from the auth capability, and a connectivity check.
 * YueHostSettings.install must already have run for manifest meta-data to count; before it runs,
 * only JVM system properties apply.
 */
package com.brivelix.yuehome.tracker

import android.app.Application
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import com.brivelix.aster.runtime.Aster
import com.brivelix.auth.api.capability.AuthCapability
import com.brivelix.tracker.TrackerConfig
import com.brivelix.tracker.TrackerProviders
import com.brivelix.tracker.TrackerUser
import com.brivelix.tracker.UmengTrackerConfig
import com.brivelix.tracker.YueTracker
import com.brivelix.web.bridge.WebBridgeProviderStore
import com.brivelix.yuehome.settings.YueHostSettings
import kotlinx.coroutines.CoroutineScope

/**
 * Starts YueTracker (after the user agreement) and lets pages report events through the bridge.
 * The tracker host, app key and secret are settings (YueHostSettings: manifest meta-data, overridden
 * by a JVM system property of the same name); the code names none, so without them the self channel
 * stays off.
 */
object YueTrackerInitializer {
    private const val SETTING_HOST = "yuehome.TRACKER_HOST"
    private const val SETTING_APP_KEY = "yuehome.TRACKER_APP_KEY"
    private const val SETTING_SECRET = "yuehome.TRACKER_SECRET"
    private const val SETTING_UMENG_APP_KEY = "yuehome.UMENG_APP_KEY"
    private const val SETTING_CHANNEL = "yuehome.CHANNEL"

    fun initialize(application: Application, coroutineScope: CoroutineScope) {
        // host() strips trailing slashes from every value read here, the app keys and secret
        // included, and an absent or blank setting becomes the empty string.
        val host = YueHostSettings.host(SETTING_HOST, "")
        val appKey = YueHostSettings.host(SETTING_APP_KEY, "")
        val secret = YueHostSettings.host(SETTING_SECRET, "")
        val umengAppKey = YueHostSettings.host(SETTING_UMENG_APP_KEY, "")
        YueTracker.initialize(
            context = application,
            scope = coroutineScope,
            config = TrackerConfig(
                host = host,
                appKey = appKey,
                secret = secret,
                enabled = true,
                selfChannelEnabled = host.isNotBlank() && appKey.isNotBlank() && secret.isNotBlank(),
                umengChannelEnabled = umengAppKey.isNotBlank(),
                umeng = umengAppKey.takeIf { it.isNotBlank() }?.let {
                    // The channel falls back to the empty string when it is not set.
                    UmengTrackerConfig(appKey = it, channel = YueHostSettings.host(SETTING_CHANNEL, ""))
                },
            ),
            providers = TrackerProviders(
                userProvider = {
                    Aster.resolve(AuthCapability::class.java)?.currentCenterUserId()?.let {
                        // The lambda returns null, meaning no user, when no AuthCapability is
                        // registered or it reports no center user id; the capability is resolved
                        // afresh on each call.
                        TrackerUser(userId = it.toString(), nickname = null)
                    }
                },
                networkStateProvider = { isNetworkAvailable(application) },
            ),
        )
        // Registered only after the tracker has been initialized.
        WebBridgeProviderStore.register(TrackerWebBridgeProvider())
    }

    /**
     * True only when a ConnectivityManager exists, there is an active network with known
     * capabilities, and that network declares the internet capability; it does not check that the
     * network was validated.
     */
    private fun isNetworkAvailable(application: Application): Boolean {
        val manager = application.getSystemService(ConnectivityManager::class.java) ?: return false
        val capabilities = manager.getNetworkCapabilities(manager.activeNetwork ?: return false) ?: return false
        return capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
    }
}
