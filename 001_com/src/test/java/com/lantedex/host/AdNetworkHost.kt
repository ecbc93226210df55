/*
 * Test harness that drives ad-network adapters through both hosts and keeps every outcome as text
 * in one shared log. Listeners made by record append entries of the form "name: event args", and
 * every wait in this class looks for the newest entry starting with a step's name. Each step waits
 * first for a load outcome, then shows only on success and waits again for an entry made after the
 * show. Banner, native and feed views all go into the one container that is the activity's
 * content, and they stay there across steps.
 */
package com.lantedex.host

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.lantedex.UMTSDK
import com.lantedex.api.UMTAdConfig
import com.lantedex.api.init.UMTInitConfig
import com.lantedex.banner.api.UMTCustomBannerAdapter
import com.lantedex.banner.common.BannerEventListener
import com.lantedex.base.adapter.AdnBaseAdapter
import com.lantedex.base.bean.ErrorInfo
import com.lantedex.base.bean.LoadContext
import com.lantedex.base.bean.ResultBean
import com.lantedex.base.bean.nano.AdnInfo
import com.lantedex.base.nano.SlotProto
import com.lantedex.common.DevEventListener
import com.lantedex.common.LoadListener
import com.lantedex.common.interfaces.IAdnBridge
import com.lantedex.common.request.AdnRequest
import com.lantedex.core.BiddingLoader
import com.lantedex.core.api.ControlImpl
import com.lantedex.feed.api.UMTCustomFeedAdBean
import com.lantedex.feed.api.UMTFeedAdView
import com.lantedex.feed.common.AbsFeedAdapter
import com.lantedex.interstitial.api.UMTCustomInterstitialAdapter
import com.lantedex.reward.api.UMTCustomRewardAdapter
import com.lantedex.reward.common.RewardShowListener
import com.lantedex.splash.api.UMTCustomSplashAdapter
import com.lantedex.utils.report.ReportSender
import com.obtara.sdk.adapter.tobid.AMToBidBaseFeedAdHandler
import com.obtara.sdk.adapter.tobid.AMToBidNativeAdHandler
import com.velrilio.sdk.base.WMAdapterError
import com.velrilio.sdk.custom.WMCustomAdapterBase
import com.velrilio.sdk.custom.WMCustomAdapterProxy
import com.velrilio.sdk.custom.WMCustomBannerAdapter
import com.velrilio.sdk.custom.WMCustomEvents
import com.velrilio.sdk.custom.WMCustomInterstitialAdapter
import com.velrilio.sdk.custom.WMCustomNativeAdData
import com.velrilio.sdk.custom.WMCustomSplashAdapter
import com.velrilio.sdk.models.WMBidResult
import java.time.Duration
import org.robolectric.Shadows.shadowOf

/**
 * Plays the mediation hosts of the ad network adapters under Robolectric: the ToBid SDK for its custom networks
 * (UMT through com.lantedex.network.custom.tobid, adscope, AM) and the UMT core (its BiddingLoader) for the UMT
 * networks kuaishou and merak. Each adapter is loaded by the class name its host registers, its network initialised,
 * one ad of each kind loaded and shown; what the adapters report, and the UMT reports sent, are kept in [log].
 */
class AdNetworkHost(private val activity: Activity) {
    /**
     * Appended to by adapter listeners and load callbacks; awaitOnMain and await look entries up
     * only by name prefix, so each step's name must start its entries.
     */
    val log = mutableListOf<String>()
    /**
     * Never cleared: views added by earlier steps stay attached while later ads are shown.
     */
    private val container = FrameLayout(activity).also(activity::setContentView)

    /**
     * Builds the listener that logs one entry per event; List and View arguments are dropped so
     * entries stay printable, e.g. event "loadSuccess" with no other args gives "UMT splash:
     * loadSuccess".
     */
    private fun record(name: String) = WMCustomEvents.EventListener { _, event, args ->
        log += "$name: $event" + args.filter { it !is List<*> && it !is View }.joinToString("") { " $it" }
    }

    /** Runs the main looper, 10 ms of its clock at a time, until [value] gives non-null (the UMT core loads on its own threads). */
    private fun <T : Any> awaitOnMain(value: () -> T?): T {
        // Real wall-clock deadline of 60 s, independent of the looper's fake clock.
        val end = System.currentTimeMillis() + 60_000
        while (true) {
            // Advances the main looper's clock by 10 ms and runs what became due, which delivers
            // callbacks posted from the loaders' threads.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            // Checked right after idling, so a result delivered during this step returns without
            // another wait.
            value()?.let { return it }
            // Fails with an IllegalStateException that carries the whole log.
            check(System.currentTimeMillis() < end) { "Timed out; log: $log" }
            // Gives background threads real time, which the looper's fake clock does not provide.
            Thread.sleep(5)
        }
    }

    /**
     * Newest entry of this name that starts with "load" (such as loadSuccess or loadFail) or with
     * initFail; callers compare it with "name: loadSuccess" to decide whether to show.
     */
    private fun await(name: String) = awaitOnMain { log.lastOrNull { it.startsWith("$name: load") || it.startsWith("$name: initFail") } }

    /** The ToBid side: init adapter, then one ad of each kind from each custom adapter. */
    fun runToBid() {
        // Instantiated by its class name with a no-argument constructor; its network app id
        // travels as JSON under custom_info.
        val init = Class.forName("com.lantedex.network.custom.tobid.UMTCustomToBidInitAdapter").getDeclaredConstructor().newInstance() as WMCustomAdapterProxy
        init.eventListener = record("UMT init")
        init.initializeADN(activity, mapOf("custom_info" to """{"appId":"umt-app"}"""))
        // Pairs of log name and adapter class; the log name also becomes the placement id and the
        // prefix of every entry.
        val adapters = listOf(
            "UMT splash" to "com.lantedex.network.custom.tobid.UMTCustomToBidSplashAdapter",
            "UMT banner" to "com.lantedex.network.custom.tobid.UMTCustomToBidBannerAdapter",
            "UMT interstitial" to "com.lantedex.network.custom.tobid.UMTCustomToBidInterstitialAdapter",
            "UMT reward" to "com.lantedex.network.custom.tobid.UMTCustomToBidRewardVideoAdapter",
            "UMT native" to "com.lantedex.network.custom.tobid.UMTCustomToBidNativeAdapter",
            "adscope splash" to "com.velrilio.adscope.SplashAdAdapter",
            "adscope reward" to "com.velrilio.adscope.RewardAdAdapter",
        )
        for ((name, className) in adapters) {
            val adapter = Class.forName(className).getDeclaredConstructor().newInstance() as WMCustomAdapterBase
            adapter.eventListener = record(name)
            adapter.biddingType = 1
            // Filled only by a loadSuccess whose first argument is a list; the native branch below
            // reads its first item.
            var loaded: List<*>? = null
            // Replaces the listener set above: it captures the loaded list, then forwards the
            // event to a record listener so it is still logged.
            adapter.eventListener = WMCustomEvents.EventListener { src, event, args ->
                if (event == "loadSuccess") loaded = args.firstOrNull() as? List<*>
                record(name).onAdapterEvent(src, event, *args)
            }
            // The placement id is the log name with spaces as dashes, e.g. "UMT splash" gives
            // "UMT-splash".
            adapter.loadAd(activity, HashMap(), mapOf("placementId" to name.replace(' ', '-')))
            // Any other load outcome skips the show, the bid result and the second wait for this
            // adapter.
            if (await(name) != "$name: loadSuccess") continue
            // Splash, banner and interstitial adapters are shown by type; any other adapter goes
            // to showNative with the first item captured at loadSuccess.
            when (adapter) {
                is WMCustomSplashAdapter -> adapter.showAd(container, emptyMap())
                is WMCustomBannerAdapter -> container.addView(adapter.bannerView)
                is WMCustomInterstitialAdapter -> adapter.showAd(activity, HashMap(), emptyMap())
                else -> showNative(name, loaded?.firstOrNull() as WMCustomNativeAdData)
            }
            // Reports a won bid at eCPM "100" once the ad has been shown.
            adapter.notifyBiddingResult(WMBidResult().apply { isWin = true; winEcpm = "100" })
            // Waits until this adapter's newest entry is no longer loadSuccess, i.e. something
            // logged after the show; entries from showNative's listener count too, since they use
            // the same name.
            awaitOnMain { log.lastOrNull { it.startsWith(name) }?.takeUnless { it.endsWith("loadSuccess") } }
        }
        // The AM native handler reports through this callback rather than through an adapter event
        // listener, so both its outcomes are logged here by hand.
        AMToBidNativeAdHandler(null, object : AMToBidBaseFeedAdHandler.FeedAdCallback {
            override fun onNativeAdLoadSuccess(ads: List<WMCustomNativeAdData>, ecpm: Int) {
                // The eCPM reported by the handler is kept in the entry.
                log += "AM native: loadSuccess $ecpm"
                showNative("AM native", ads.first())
            }

            override fun onNativeAdFailToLoad(error: WMAdapterError) {
                log += "AM native: loadFail $error"
            }
        }).loadInner(activity, "am-slot", true, HashMap(), HashMap())
        // nativeAdShow comes from the listener that showNative sets on the ad; a load failure also
        // ends the wait.
        awaitOnMain { log.lastOrNull { it.startsWith("AM native: nativeAdShow") || it.startsWith("AM native: loadFail") } }
    }

    /**
     * Logs the ad's events under name, gives it a view with its title ("ad" when the title is
     * null), binds that view as the clickable one, and attaches it to the container.
     */
    private fun showNative(name: String, ad: WMCustomNativeAdData) {
        ad.eventListener = record(name)
        val root = FrameLayout(activity).apply { addView(TextView(activity).apply { text = ad.title ?: "ad" }) }
        ad.bindViewForInteraction(activity, root, listOf(root), emptyList(), null)
        container.addView(root)
    }

    /** The UMT side: one request of [adType] (1 splash, 2 feed, 3 reward, 4 banner, 5 interstitial) to network [adnId]. */
    fun runUmt(adnId: Long, appId: String, slotId: String, adType: Int) {
        // Prefix of every entry of this request, e.g. "adn 3 type 1".
        val name = "adn $adnId type $adType"
        UMTSDK.setInitConfig(activity, UMTInitConfig.Builder().setAppId("umt-app").build())
        // The slot's ad type and a 320 x 50 config whose slot id carries adType, e.g.
        // "umt-slot-4".
        val bean = ResultBean().apply {
            slotConfig.adType = adType
            umtAdConfig = UMTAdConfig.Builder().setSlotId("umt-slot-$adType").setWidth(320).setHeight(50).build()
        }
        val request = AdnRequest().apply {
            adnInfo = AdnInfo().apply {
                header.adnId = "$adnId"
                // Network id 3 is named kuaishou; every other id is named merak.
                config.adnName = if (adnId == 3L) "kuaishou" else "merak"
                adnSlot.appId = appId
                adnSlot.adnSlotId = slotId
                // Trace id from network and type, e.g. "trace-1-5".
                adnSlot.adnTraceId = "trace-$adnId-$adType"
            }
            slotInfo.slot = SlotProto().apply { this.slotId = slotId; this.adType = adType; renderType = 1 }
        }
        // One request in the bidding group, with its count matching the one entry added next.
        bean.biddingGroup.requestCount = 1
        bean.biddingGroup.requests.list += request
        // Set only by onAdCacheSuccess; stays null when the loader reports no ad.
        var won: IAdnBridge? = null
        BiddingLoader().load(activity, bean, LoadContext(), object : LoadListener() {
            override fun onAdCacheSuccess(bridge: IAdnBridge) { won = bridge; log += "$name: loaded ${bridge.javaClass.simpleName}" }
            override fun onNoAdError(bridge: IAdnBridge?, error: ErrorInfo) { log += "$name: no ad $error" }
        }, ControlImpl())
        // Ends at the first entry of this name, which is either the loaded line or the no-ad line.
        awaitOnMain { log.lastOrNull { it.startsWith(name) } }
        // Without a cached bridge nothing is shown and the step ends here.
        val ad = won ?: return
        // One object serves the developer, banner and reward listener roles, so any ad kind can be
        // handed the same instance.
        val events = object : DevEventListener, BannerEventListener, RewardShowListener {
            override fun onAdShow(bridge: IAdnBridge) { log += "$name: show" }
            override fun onAdClick(bridge: IAdnBridge) { log += "$name: click" }
            override fun onAdDismiss(bridge: IAdnBridge) { log += "$name: dismiss" }
            override fun onAdShowError(bridge: IAdnBridge, error: ErrorInfo) { log += "$name: show error $error" }
            override fun onVideoPlayStart(bridge: IAdnBridge) { log += "$name: video start" }
            override fun onVideoPlayComplete(bridge: IAdnBridge) { log += "$name: video complete" }
            override fun onVideoSkip(bridge: IAdnBridge) { log += "$name: video skip" }
            override fun onRewardVerify(bridge: IAdnBridge) { log += "$name: reward" }
            override fun onVideoPlayError(bridge: IAdnBridge, error: ErrorInfo) { log += "$name: video error $error" }
        }
        (ad as? AdnBaseAdapter)?.devEventListener = events
        // The bridge's runtime type picks the show call; a type matching none of these branches
        // shows nothing.
        when (ad) {
            is UMTCustomSplashAdapter -> ad.show(container)
            is UMTCustomBannerAdapter -> container.addView(ad.internalGetBannerView(activity, events))
            is UMTCustomRewardAdapter -> ad.internalShow(activity, events)
            is UMTCustomInterstitialAdapter -> ad.show(activity)
            is AbsFeedAdapter -> {
                // Uses the first loaded ad's bridge implementation, which gets its own feed
                // listener writing the same kind of entries.
                val feed = (ad.loadedAds.first() as UMTCustomFeedAdBean).bridge.impl
                feed.setFeedEventListener(object : com.lantedex.api.bean.UMTFeedEventListener {
                    override fun onAdShow() { log += "$name: show" }
                    override fun onAdClick() { log += "$name: click" }
                    override fun onAdDismiss() { log += "$name: dismiss" }
                    override fun onShowError(error: com.lantedex.api.bean.UMTErrorInfo) { log += "$name: show error $error" }
                })
                // Renders first, then registers a fresh UMTFeedAdView for interaction and attaches
                // it to the container.
                feed.render()
                val view = UMTFeedAdView(activity)
                feed.register(activity, view, null, null)
                container.addView(view)
            }
        }
        // Waits until this request's newest entry is something other than the loaded line, such as
        // a show, click or error.
        awaitOnMain { log.lastOrNull { it.startsWith(name) }?.takeUnless { it.contains("loaded") } }
    }

    /** The names of the UMT reports sent so far. */
    fun reports(): List<String> = synchronized(ReportSender.sent) { ReportSender.sent.map { it.name } }
}
